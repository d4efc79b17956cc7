package com.huawei.gson;

/**
 * Stand-in for the vendor's repackaged Gson: JSON that does not fit the target type.
 */
public class JsonSyntaxException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
