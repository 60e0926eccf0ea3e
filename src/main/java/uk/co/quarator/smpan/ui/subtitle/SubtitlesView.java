package uk.co.quarator.smpan.ui.subtitle;

/**
 * The control that turns subtitles on and off.
 */
public interface SubtitlesView {
}
