// Stand-in for Play Core's Task: a result or an exception that arrives later; listeners added after
// it completed are told at once.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {
    private final List<OnCompleteListener<ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public ResultT getResult() {
        // Gives null when unfinished or failed, where the real Task throws.
        return result;
    }

    public Exception getException() {
        return exception;
    }

    // Completes the task (as TaskCompletionSource does).
    public void setResult(ResultT value) {
        result = value;
        complete();
    }

    public void setException(Exception e) {
        exception = e;
        complete();
    }

    private void complete() {
        complete = true;
        for (OnCompleteListener<ResultT> listener : listeners) listener.onComplete(this);
        listeners.clear();
    }
}
