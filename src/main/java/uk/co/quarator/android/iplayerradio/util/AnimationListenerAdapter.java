package uk.co.quarator.android.iplayerradio.util;

public class AnimationListenerAdapter implements android.view.animation.Animation.AnimationListener {
}
