/*
 * Turns a response into a JSONObject, either from raw bytes decoded with the given charset or from
 * text that is already decoded. The string overload ignores charSet.
 */
package org.velreren.net.convert;

import java.io.IOException;

import org.json.JSONObject;
import org.velreren.net.toolbox.ConvertTool;

class JSONConvert extends BaseOptimizeResponseConvert<JSONObject> {

    /**
     * convert to JSONObject
     *
     * @param response response bytes
     * @return JSONObject
     */
    @Override
    public JSONObject convert(byte[] response, String charset) {
        return ConvertTool.convertToJSONObject(response, charset);
    }

    @Override
    public JSONObject convert(String data, String charSet) throws IOException {
        return ConvertTool.convertToJSONObject(data);
    }
}
