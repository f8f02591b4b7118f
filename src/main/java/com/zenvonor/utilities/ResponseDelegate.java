/*
 * Receives EQAsyncTask callbacks in the order willStartTask, didCompleteTask, onComplete,
 * willEndTaskThread, all on the task's thread; only onComplete must be implemented.
 */
package com.zenvonor.utilities;

import com.zenvonor.services.exceptions.EQException;

abstract public class ResponseDelegate<T> {
    public void willStartTask(EQAsyncTask<T> task) {}
    public void didCompleteTask(EQAsyncTask<T> task) {}
    public abstract void onComplete(T result, EQException exception);
    public void willEndTaskThread(EQAsyncTask<T> task) {}
}
