/*
 * Callback that subclasses implement to learn of an item's new upload state, along with any
 * exception.
 */
package com.zenvonor.utilities;

import com.zenvonor.services.contexts.UploadContext;
import com.zenvonor.services.exceptions.EQException;

public abstract class StateChangeDelegate<T> {
    public abstract void onStateChange(T item, UploadContext.UploadContextState state, EQException exception);
}
