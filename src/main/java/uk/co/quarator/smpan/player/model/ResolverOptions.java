/*
 * Stateless options type. DEFAULT is one shared instance, created when the class loads.
 */
package uk.co.quarator.smpan.player.model;

/**
 * Session options a PlaybackSession carries; DEFAULT is what a new session starts with.
 */
public final class ResolverOptions {
    public static final ResolverOptions DEFAULT = new ResolverOptions();
}
