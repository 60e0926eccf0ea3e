/*
 * Shows a one-off highlight over a screen point that invites the user to cast, then records that
 * it was seen. Showing it takes two steps: showUpsellWhenReady sends a PointMessage through the
 * shared MessageHandler, and the showcase is built at that point only when some receiver calls
 * notifyPoint. Hiding it marks the cast intro as seen in the app settings and sends a
 * TaggedMessage carrying sourceName back through the same MessageHandler.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog.TaggedMessage;

public final class CastUpsellShowcase {

    private static final String TAG = "j";

    /**
     * Used both to ask for the target point and to announce that the showcase was hidden.
     */
    private MessageHandler eventListener;
    private ShowcaseView showcaseView;
    private Activity activity;
    private AppSettings prefs;
    private String sourceName;

    public CastUpsellShowcase(Activity activity, MessageHandler eventListener, String sourceName) {
        this.activity = activity;
        this.eventListener = eventListener;
        this.sourceName = sourceName;
        prefs = SettingsLookup.resolveSettings(activity);
    }

    public void showUpsellWhenReady() {
        // Nothing is shown unless a receiver of this message calls notifyPoint. Each such call
        // builds and shows a new showcase and replaces the stored reference.
        eventListener.handle(new PointMessage(new PointMessage.PointCallback() {
            @Override
            public void onPointSelected(Point p) {
                showShowcase(p);
            }
        }));
    }

    private void showShowcase(Point p) {
        PointTarget navButtonView = new PointTarget(p);
        // Touching outside the highlight hides it, which triggers onShowcaseViewHide below.
        showcaseView = new ShowcaseView.Builder(activity)
                .setTarget(navButtonView)
                .setContentTitle(R.string.cast_upsell_text)
                .hideOnTouchOutside()
                .setShowcaseEventListener(createEventHandler())
                .build();
        showcaseView.show();
    }

    private ShowcaseEventHandler createEventHandler() {
        return new ShowcaseEventHandler(prefs);
    }

    /**
     * Dismiss the showcase if it is currently showing.
     *
     * @return true if the showcase was visible and is now dismissed, false if the showcase was
     * not visible.
     */
    public boolean dismissShowcase() {
        // The view is null until a point has arrived, so calling this before then returns false.
        if (showcaseView != null && showcaseView.isShown()) {
            showcaseView.hide();
            return true;
        }
        return false;
    }

    private class ShowcaseEventHandler implements OnShowcaseEventListener {

        private final AppSettings prefs;

        private ShowcaseEventHandler(AppSettings prefs) {
            this.prefs = prefs;
        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {
            // nothing for now
        }

        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
            // Settings are updated before the TaggedMessage goes out, so a receiver that reads
            // them already sees the intro as seen.
            prefs.markCastIntroSeen();
            eventListener.handle(new TaggedMessage(sourceName));
        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            // nothing for now
        }

        @Override
        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
            // nothing for now
        }
    }

    /**
     * The constructor is private, so only this class creates these messages, and receivers can
     * only answer by calling notifyPoint.
     */
    public static class PointMessage extends BaseMessage {

        private final PointCallback callback;

        private PointMessage(PointCallback callback) {
            this.callback = callback;
        }

        public void notifyPoint(Point p) {
            callback.onPointSelected(p);
        }

        public interface PointCallback {
            void onPointSelected(Point p);
        }
    }

}
