/*
 * Carries a collection of EQError values as an exception and builds its message from them instead
 * of from a stored string.
 */
package com.zenvonor.services.exceptions;

import com.zenvonor.model.EQError;

import java.util.Collection;
import java.util.Iterator;

public class EQEntityException extends EQException {

    /**
     * Held by reference exactly as given; getMessage iterates it, so it must not be null when the
     * message is read.
     */
    private Collection<EQError> _errors;

    public EQEntityException(Collection<EQError> errors) {
        _errors = errors;
    }

    public Collection<EQError> getErrors() {
        return _errors;
    }

    public void setErrors(Collection<EQError> errors) {
        this._errors = errors;
    }

    @Override
    public String getMessage() {
        // Two errors with messages "a" and "b" give "{[a],[b]}"; an empty collection gives "{}".
        StringBuilder message = new StringBuilder("{");
        Iterator<EQError> errorIterator = _errors.iterator();
        while (errorIterator.hasNext()) {
            EQError next = errorIterator.next();
            message.append("[").append(next.getMessage()).append("]");
            if (errorIterator.hasNext()) {
                message.append(",");
            }
        }
        message.append("}");
        return message.toString();
    }
}
