/*
 * Supplies one shared no-op WhenFinished, cast to any model type, for callers that need no
 * completion handler.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

public final class NullWhenFinished {

	private static ServiceTask.WhenFinished nullWhenFinished = new ServiceTask.WhenFinished()
	{
		@Override
		public void whenFinished(Object model)
		{
		}
	};

	public static <T> ServiceTask.WhenFinished<T> getNullWhenFinished()
	{
		return nullWhenFinished;
	}
}
