package uk.co.quarator.events;

/**
 * A simple error handler implementation that prints stack trace before
 * continuing.
 */
public final class PrintingErrorHandler implements ErrorHandler {
	@Override
	public void handleError(RuntimeException exception) {
		exception.printStackTrace();
	}
}
