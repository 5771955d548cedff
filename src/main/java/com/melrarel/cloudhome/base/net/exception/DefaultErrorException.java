package com.melrarel.cloudhome.base.net.exception;

/**
 * A business error reported by the server: errorCode from the response, msg its text.
 */
public class DefaultErrorException extends RuntimeException {

    private final String errorCode;

    public DefaultErrorException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Screens show toString() for codes they do not know, so it is the server's message.
     */
    @Override
    public String toString() {
        return String.valueOf(getMessage());
    }
}
