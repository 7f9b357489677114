package org.velreren.net.convert;

import java.io.IOException;

/**
 * Optimize Response Convert
 * <pre>
 * converts string data directly to the target type
 * </pre>
 *
 */
public abstract class BaseOptimizeResponseConvert<T> extends BaseResponseConvert<T> {

    /**
     * Takes already decoded text, skipping the byte-to-string step of convert(byte[], String).
     */
    public abstract T convert(String data, String charSet) throws IOException;
}
