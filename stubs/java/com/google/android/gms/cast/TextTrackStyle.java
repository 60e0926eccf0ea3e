package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK's TextTrackStyle. The cast callbacks carry it as a type only; with no cast
 * device none is ever made.
 */
public class TextTrackStyle {
}
