/*
 * Decodes response bytes to a String with the given charset; the string overload returns its input
 * unchanged and ignores charSet.
 */
package org.velreren.net.convert;

import java.io.IOException;

import org.velreren.net.toolbox.ConvertTool;

class StringConvert extends BaseOptimizeResponseConvert<String> {

    @Override
    public String convert(byte[] response, String charset) {
        return ConvertTool.convertToString(response, charset);
    }

    @Override
    public String convert(String data, String charSet) throws IOException {
        return data;
    }

}
