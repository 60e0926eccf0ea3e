package uk.co.quarator.echo.interfaces;

/**
 * Each delegate receives the same AV and lifecycle calls as the public Echo API.
 */
public interface Delegate extends AVActions, LifecycleActions {
}
