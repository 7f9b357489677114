package org.velreren.net.convert;

/**
 * A convert whose result counts as success when it is not null.
 */
public abstract class BaseResponseConvert<T> implements IResponseConvert<T> {

    @Override
    public boolean isSuccessData(T data) {
        return data != null;
    }
}
