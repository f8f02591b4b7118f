/*
 * Checked base exception for the library; each constructor just hands its message and cause to
 * Exception unchanged.
 */
package com.zenvonor.services.exceptions;

/**
 * Base of the library's checked exceptions.
 */
public class EQException extends Exception {

    public EQException() {
    }

    public EQException(String message) {
        super(message);
    }

    public EQException(String message, Throwable cause) {
        super(message, cause);
    }

    public EQException(Throwable cause) {
        super(cause);
    }

}
