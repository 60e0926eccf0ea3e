package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;

public final class ErrorListeners
{
	/**
	 * Used where a task should drop errors without reporting them.
	 */
	public static final ErrorListener noOpErrorListener = new ErrorListener()
	{
		@Override
		public void onError(BaseDataException error) 
		{
			//no operation error listener does nothing with the error.
		}
	};
}
