package com.valvoza.framework.exception;

/**
 * 异常类
 */
public class FrameworkUtilException extends Exception {

    /**
     * FrameworkUtilException.
     */
    public FrameworkUtilException() {
    }

    /**
     * FrameworkUtilException.
     *
     * @param message String
     */
    public FrameworkUtilException(String message) {
        // The message is kept by Exception and returned by getMessage.
        super(message);
    }

    /**
     * FrameworkUtilException.
     *
     * @param cause Throwable
     */
    public FrameworkUtilException(Throwable cause) {
        // The cause is kept for getCause, and the message becomes the cause's toString.
        super(cause);
    }

    /**
     * FrameworkUtilException.
     *
     * @param message String
     * @param cause   Throwable
     */
    public FrameworkUtilException(String message, Throwable cause) {
        // Both message and cause are kept unchanged.
        super(message, cause);
    }

}
