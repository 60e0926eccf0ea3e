/*
 * Adapts a service task producing one type into one producing another, converting the result
 * before passing it to the finished callback; every other call goes straight to the wrapped task
 * and returns this wrapper for chaining.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public abstract class ConvertedServiceTask<T, T2> implements ServiceTask<T> {
	
	ServiceTask<T2> task;
	private OnException onException;
	
	public ConvertedServiceTask(final ServiceTask<T2> task) {
		this.task = task;
	}
	
	@Override
	public ServiceTask<T> whenFinished(final WhenFinished<T> taskListener) {
		
		task.whenFinished(new WhenFinished<T2>() {
			@Override
			public void whenFinished(final T2 model) {
				try {
					taskListener.whenFinished(convert(model));
				} catch (BaseDataException e) {
					// Conversion failures reach the exception handler only if onException was
					// called; otherwise they are silently dropped.
					if (onException != null) {
						onException.onException(e);
					}
				}
			}
		});
		
		return this;
	}
	
	protected abstract T convert(T2 modelNotConverted) throws BaseDataException;
	
	@Override
	public ServiceTask<T> onException(final OnException errorListener) {
		onException = errorListener;
		task.onException(errorListener);
		return this;
	}
	
	@Override
	public ServiceTask<T> doWhile(final Condition condition) {
		task.doWhile(condition);
		return this;
	}
	
	@Override
	public void start() {
		task.start();
	}
	
}
