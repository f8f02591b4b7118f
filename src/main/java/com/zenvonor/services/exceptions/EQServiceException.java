/*
 * Service-level EQException whose four constructors pass the optional message and cause straight
 * to the superclass.
 */
package com.zenvonor.services.exceptions;

public class EQServiceException extends EQException {
    
    public EQServiceException() {
    }

    public EQServiceException(String message) {
        super(message);
    }

    public EQServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public EQServiceException(Throwable cause) {
        super(cause);
    }
    
}
