/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception; the fixed serialVersionUID pins its serialized form.
 */
package com.valvoza.framework.exception;

/**
 * 
 *  本地操作异常
 */
public class LocaleOperateException extends Exception {

    /***
     * long serialVersionUID
     */
    private static final long serialVersionUID = 913360566148825505L;

    public LocaleOperateException() {
    }

    public LocaleOperateException(String message, Throwable cause) {
        super(message, cause);
    }

    public LocaleOperateException(String message) {
        super(message);
    }

    public LocaleOperateException(Throwable cause) {
        super(cause);
    }

}
