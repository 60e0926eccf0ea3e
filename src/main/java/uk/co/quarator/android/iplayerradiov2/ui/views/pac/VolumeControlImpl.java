/*
 * Shows a seek bar as a volume control. The layout is inflated into this view, and every progress
 * change is passed to the listener set through setOnVolumeChangedListener, if one is set.
 * setVolume and setMaxVolume write straight to the seek bar.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.k.l;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.k.m;

public class VolumeControlImpl extends FrameLayout implements m {

  l volumeChangedListener;
  private final SeekBar seekBar;

  public VolumeControlImpl(final Context context) {
    this(context, null, 0);
  }

  public VolumeControlImpl(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VolumeControlImpl(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    // attachToRoot is true, so the inflated views become children of this FrameLayout and
    // findViewById can then locate the seek bar.
    LayoutInflater.from(getContext()).inflate(R.layout.m_volume_control, this, true);
    seekBar = (SeekBar) findViewById(R.id.volume_seek_bar);

    setUpSeekBarListener();
  }

  private void setUpSeekBarListener() {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(final SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(final SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser is not checked, so progress set by setVolume or clamped by setMaxVolume also
        // reaches the listener.
        if (volumeChangedListener != null) {
          volumeChangedListener.onVolumeChanged(progress);
        }
      }
    });
  }

  @Override
  public void setOnVolumeChangedListener(final l listener) {
    volumeChangedListener = listener;
  }

  @Override
  public void setVolume(final int currentVolume) {
    seekBar.setProgress(currentVolume);
  }

  @Override
  public void setMaxVolume(final int maxVolume) {
    // The seek bar then ranges from 0 to this value.
    seekBar.setMax(maxVolume);
  }

}
