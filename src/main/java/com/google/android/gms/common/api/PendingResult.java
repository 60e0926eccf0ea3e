/*
 * Declares a result of type R that callers receive through a registered callback.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
	public abstract void setResultCallback(ResultCallback<R> resultCallback);
}
