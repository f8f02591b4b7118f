/*
 * Runs runTask on its own thread, which the constructor starts, and reports each stage of the run
 * to a ResponseDelegate.
 */
package com.zenvonor.utilities;

import com.zenvonor.services.exceptions.EQException;

abstract public class EQAsyncTask<T> extends Thread {
    private ResponseDelegate<T> _responseDelegate;

    abstract protected T runTask() throws EQException;

    public EQAsyncTask(ResponseDelegate<T> responseDelegate) {
        _responseDelegate = responseDelegate;

        // The thread starts here, so the delegate can be called from the new thread before this
        // constructor returns.
        this.start();
    }

    void setResponseDelegate(ResponseDelegate<T> responseDelegate) {
        _responseDelegate = responseDelegate;
    }

    /**
     * If an EQException arrives while the thread is interrupted, it is swallowed and null is
     * returned, so onComplete receives (null, null). An interruption after a successful run throws
     * InterruptedException instead, which run catches without calling onComplete.
     */
    private T internalRun() throws EQException, InterruptedException {
        T result = null;

        try {
            _responseDelegate.willStartTask(this);
            result = runTask();

            _responseDelegate.didCompleteTask(this);

            if (this.isInterrupted()) {
                throw new InterruptedException();
            }
        } catch (EQException e) {
            if (!this.isInterrupted()) {
                throw e;
            }
        }

        return result;
    }

    @Override
    public void run() {
        try {
            _responseDelegate.onComplete(this.internalRun(), null);
        } catch (EQException e) {
            System.out.println("EQAsyncTask Error: " + e.getMessage());
            _responseDelegate.onComplete(null, e);
        } catch (InterruptedException e) {
            //do nothing, we got interrupted.
        } finally {
            // In a finally block, so it also runs after an interruption and when runTask throws an
            // unchecked exception.
            _responseDelegate.willEndTaskThread(this);
        }
    }
}
