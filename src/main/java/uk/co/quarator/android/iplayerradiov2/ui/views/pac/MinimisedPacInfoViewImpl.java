/*
 * Shows the two-line text of the minimised player, with a NowPlayingPresenter deciding what kind
 * of text goes on each line. The public setters first store the strings the view needs and then
 * tell the presenter what changed. The presenter answers through PresenterListener with a
 * PrimaryText or SecondaryText state. updateTopText and updateBottomText turn that state into
 * text, using the stored fields and resource templates. showExpired and hideExpired dim or undim
 * the text and switch the presenter's error state on or off.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.MinimisedPacInfo;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacTextView;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.NowPlayingPresenter.PrimaryText;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.NowPlayingPresenter.SecondaryText;
import uk.co.quarator.android.iplayerradiov2.util.HandlerScheduler;

public final class MinimisedPacInfoViewImpl extends RelativeLayout implements MinimisedPacInfo {

    private static final String LOG_TAG = MinimisedPacInfoViewImpl.class.getSimpleName();

    private final PacTextView infoView;
    private final String castingToText;
    /**
     * Fields start empty, so a state that arrives before its setter shows blank text;
     * castDeviceName has no initial value and stays null until setProgrammeName or showSharing
     * runs.
     */
    private String stationTitle = "";
    private String loadingText = "";
    private String expiredMessage = "";
    private String programmeTitle = "";
    private String programmeSubtitle = "";
    private String castDeviceName;
    private NowPlayingPresenter presenter;
    /**
     * Starts false, so showExpired does nothing until hideExpired has run once; after that the two
     * calls take turns, and each ignores a repeat of itself.
     */
    private boolean visible = false;

    public MinimisedPacInfoViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinimisedPacInfoViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_minimised_pac_info_view, this, true);
        presenter = new NowPlayingPresenter(new HandlerScheduler());
        presenter.setListener(new NowPlayingPresenter.PresenterListener() {
            @Override
            public void onPrimaryTextChanged(PrimaryText state) {
                updateTopText(state);
            }

            @Override
            public void onSecondaryTextChanged(SecondaryText state) {
                updateBottomText(state);
            }
        });
        infoView = (PacTextView) findViewById(R.id.programme_info);
        loadingText = context.getString(R.string.loading);
        castingToText = getResources().getString(R.string.casting_to);
    }

    private void updateTopText(PrimaryText state) {
        switch (state) {
        case STATION_TITLE_PLAYING:
            // The station title is put into a resource template; playing and not-playing use
            // different templates.
            infoView.setTopText(getResources().getString(R.string.pac_station_title_playing, stationTitle));
            break;
        case STATION_TITLE_NOT_PLAYING:
            infoView.setTopText(getResources().getString(R.string.pac_station_title_not_playing, stationTitle));
            break;
        case PROGRAMME_TITLE:
            infoView.setTopText(programmeTitle);
            break;
        case NONE:
            // NONE clears the top line, while the default branch leaves it unchanged but still
            // fades the text in.
            infoView.setTopText("");
            break;
        default:
            break;
        }
        // Each state change fades the text back in if it was cleared.
        infoView.fadeInIfCleared();
    }

    private void updateBottomText(SecondaryText state) {
        switch (state) {
        case ERROR_MESSAGE:
            infoView.setBottomTextPrimary(expiredMessage);
            infoView.setBottomTextSecondary("");
            break;
        case LOADING:
            infoView.setBottomTextPrimary(loadingText);
            infoView.setBottomTextSecondary("");
            break;
        case PROGRAMME_INFO:
            infoView.setBottomTextPrimary(programmeTitle);
            infoView.setBottomTextSecondary(programmeSubtitle);
            break;
        case PROGRAMME_SUBTITLE:
            infoView.setBottomTextPrimary(programmeSubtitle);
            infoView.setBottomTextSecondary("");
            break;
        // The fixed casting_to label goes on the primary line, and the device name goes on the
        // secondary line next to it.
        case CAST_DEVICE_NAME:
            infoView.setBottomTextPrimary(castingToText);
            infoView.setBottomTextSecondary(castDeviceName);
            break;
        // UNSET and NONE both clear both lines.
        case UNSET:
        case NONE:
            infoView.setBottomTextPrimary("");
            infoView.setBottomTextSecondary("");
            break;
        default:
            break;
        }
        // The bottom update fades the text back in the same way.
        infoView.fadeInIfCleared();
    }

    @Override
    @SuppressLint("GetContentDescriptionOverride")
    public CharSequence getContentDescription() {
        // Returns the inner text view's content description as this view's own.
        return ((View) infoView).getContentDescription();
    }

    @Override
    public void setStationTitle(String title) {
        // Each setter stores its text before it notifies the presenter, so a callback that comes
        // straight back already reads the new value.
        stationTitle = title;
        presenter.showStation();
    }

    @Override
    public void setExpiredMessageView(String name) {
        expiredMessage = name;
        presenter.setError();
    }

    @Override
    public void setSummary(String title, String subtitle) {
        programmeTitle = title;
        programmeSubtitle = subtitle;
        // The presenter also receives the strings themselves, while display still reads the copies
        // cached here.
        presenter.setProgramme(title, subtitle);
    }

    @Override
    public void setExpandedLayout() {
        presenter.setLive();
    }

    @Override
    public void setMinimisedLayout() {
        presenter.setOnDemand();
    }

    @Override
    public void hidePlayButton() {
        presenter.setPlaying();
    }

    @Override
    public void showPlayButton() {
        presenter.setNotPlaying();
    }

    @Override
    public void showBuffering() {
        presenter.showLoading();
    }

    @Override
    public void hideBuffering() {
        presenter.hideLoading();
    }

    @Override
    public void hideProgress() {
        // Clears the display and every cached string except castDeviceName before resetting the
        // presenter, so later states other than CAST_DEVICE_NAME show empty text instead of the
        // previous item's text.
        infoView.clearText();
        stationTitle = "";
        expiredMessage = "";
        programmeTitle = "";
        programmeSubtitle = "";
        presenter.reset();
    }

    @Override
    public void showExpired() {
        if (visible) {
            visible = false;
            concealTextViews();
            presenter.showErrorState();
        }
    }

    @Override
    public void hideExpired() {
        if (!visible) {
            visible = true;
            revealTextViews();
            presenter.hideErrorState();
        }
    }

    private void revealTextViews() {
        infoView.undimText();
    }

    private void concealTextViews() {
        infoView.dimText();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.scheduleUpdate();
    }

    @Override
    public void setProgrammeName(String deviceName) {
        castDeviceName = deviceName;
        presenter.showCastDevice();
    }

    @Override
    public void showSharing() {
        // Clears the device name, so a later CAST_DEVICE_NAME state shows the casting label with
        // an empty name.
        castDeviceName = "";
        presenter.hideCastDevice();
    }

}
