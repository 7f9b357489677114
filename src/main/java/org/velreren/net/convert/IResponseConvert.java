package org.velreren.net.convert;

/**
 * Response convert
 * <pre>
 * converts response bytes to the target type
 * </pre>
 *
 */
public interface IResponseConvert<T> {

    /**
     * convert the response bytes
     *
     * @param response response bytes
     * @param charset  charset of the response
     * @return the converted result
     * @throws Exception convert exception
     */
    T convert(byte[] response, String charset) throws Exception;

    /**
     * whether the parsed data is a successful result
     * 
     * @param data the parsed data
     * @return success or not
     */
    boolean isSuccessData(T data);
}
