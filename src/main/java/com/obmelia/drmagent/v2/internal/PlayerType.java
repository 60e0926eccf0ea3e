/*
 * Names the player kinds and answers two questions about each through static helpers: whether it
 * is native and whether it is fed through the proxy.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * The player that plays a content. The native players take their media player from the agent; of
 * those, all but ExoPlayer are fed through the agent's local proxy. The native agent receives the
 * ordinal.
 */
public enum PlayerType {
    /**
     * Order matters because the ordinal is what is passed on: new constants belong at the end, and
     * existing ones must keep their order.
     */
    NEXPLAYER,
    ANDROID_NATIVE,
    NXP_LIFEVIBES,
    EXOPLAYER;

    /**
     * True for every constant except NEXPLAYER; a null argument gives false.
     */
    public static boolean isNativePlayer(PlayerType playerType) {
        return playerType == ANDROID_NATIVE || playerType == NXP_LIFEVIBES || playerType == EXOPLAYER;
    }

    public static boolean isNative(PlayerType playerType) {
        return isNativePlayer(playerType);
    }

    /**
     * EXOPLAYER is native but not proxied, so this is true only for ANDROID_NATIVE and
     * NXP_LIFEVIBES.
     */
    public static boolean usesProxy(PlayerType playerType) {
        return playerType == ANDROID_NATIVE || playerType == NXP_LIFEVIBES;
    }
}
