/*
 * Mutable holder exposing one URL string as a public field.
 */
package uk.co.quarator.smpan.playback;

public class MediaUrl {

    public String url;

}
