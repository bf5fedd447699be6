/*
 * Checked exception for data-access failures that carries only a message.
 */
package com.valvoza.framework.exception;

/**
 * 数据访问异常
 */
public class DAOException extends Exception {

    public DAOException(String message) {
        super(message);
    }

}
