/*
 * Holds an integer error code and a message string, and renders both as one line of text through
 * toString.
 */
package com.huawei.diagnosis.connection;

public class NetError {

    private static final String NET_ERROR = "NetError";

    private static final String ERROR_CODE = "errorCode";

    private static final String MSG = "msg";

    private static final String LEFT_BRACE = "{";

    private static final String RIGHT_BRACE = "}";

    private static final char COMMA = ',';

    private static final char EQUAL = '=';

    /**
     * Starting size only: the builder grows past 16 characters as needed, since the rendered text
     * is usually longer.
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    private int mErrorCode;

    private String mMsg;

    /**
     * get Error Code
     *
     * @return int
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * set Error Code
     *
     * @param errorCode Error Code
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * get Msg
     *
     * @return String
     */
    public String getMsg() {
        return mMsg;
    }

    /**
     * set Msg
     *
     * @param msg msg
     */
    public void setMsg(String msg) {
        mMsg = msg;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Builds, for code 404 and message "timeout", the text
        // NetError{errorCode=404,msg=timeout}; a null message is appended as the word null.
        StringBuilder stringBuilder = new StringBuilder(DEFAULT_INITIAL_CAPACITY);
        stringBuilder.append(NET_ERROR)
            .append(LEFT_BRACE)
            .append(ERROR_CODE)
            .append(EQUAL)
            .append(mErrorCode)
            .append(COMMA)
            .append(MSG)
            .append(EQUAL)
            .append(mMsg)
            .append(RIGHT_BRACE);
        return stringBuilder.toString();
    }
}
