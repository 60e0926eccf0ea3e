/*
 * Contract for the hero cell of a programme. It takes a title, headings, synopsis text, duration,
 * dates and images, and toggles which date and which synopsis parts are visible. It also extends
 * PlayerView, so one object serves both roles. Read-more expansion is reported through the nested
 * ReadMoreListener, with separate calls for opening and for dismissing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ExpandableSynopsisEntity;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ViewFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeListeners.ProgrammeListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public interface SynopsisView extends PlayerView {

    void setDuration(long duration);

    /**
     * Takes a progress value alongside the duration, unlike setDuration, which takes the duration
     * alone.
     */
    void setDurationAndProgress(long duration, long currentIndefiniteProgress);

    void setPublishedDate(Date date);

    void setExpiryDate(Date date);

    void setSynopsis(String synopsis);

    void setH1(String h1);

    void setH2(String h2);

    void showBroadcastDate();

    void showExpiry();

    void showPublished();

    void setTitle(String title);

    /**
     * Bundles the details text, a date and a programme listener into one call.
     */
    void setSynopsisDetails(String details, Date date, ProgrammeListener contentListener);

    void setSynopsisAction(ViewFactory expandingTouchViewFactory);

    void setReadMoreListener(ReadMoreListener readMoreListener);

    void setBroadcastDate(Date broadcastDate);

    void setExpandableSynopsis(ExpandableSynopsisEntity entity, ScreenInfo screenInfo);

    void showSynopsis();

    void showReadMore();

    void hideReadMore();

    void setRectangularImage(BitmapHolder bitmapHolder);

    void setSquareImage(BitmapHolder bitmapHolder);

    /**
     * Separates a read-more click from its dismissal, so listeners can react to each.
     */
    interface ReadMoreListener {
        void onReadMoreClicked();

        void onReadMoreDismissed();
    }
}
