/*
 * Status line that changes its text either at once or with a 300 ms fade-in. Both setters compare
 * the plain string with the last text shown and do nothing when they match, so repeating the same
 * wording does not restart the fade or cause a flicker.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class DownloadTextStatusViewImpl extends FrameLayout {

    private static final String TAG = "DownloadTextStatusViewImpl";
    private final int fadeDurationMs = 300;
    private TextView textView;
    private String lastText;

    public DownloadTextStatusViewImpl(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DownloadTextStatusViewImpl(Context context, AttributeSet attributeSet, int defStyleAttrs) {
        super(context, attributeSet, defStyleAttrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.download_text_status_textview);
        // Transparent until the first text is set.
        textView.setAlpha(0);
    }

    public void setTextImmediate(Spannable text) {
        String textString = text.toString();
        if (!textString.equals(lastText)) {
            lastText = textString;
            // Cancels any running fade first, so its end value cannot override the alpha set next.
            textView.animate().cancel();
            textView.setAlpha(1);
            textView.setText(text);
        }
    }

    public void fadeInText(Spannable text) {
        String textString = text.toString();
        if (!textString.equals(lastText)) {
            lastText = textString;
            textView.animate().cancel();
            // Starting from zero makes every new text fade in from invisible, even when the
            // previous text was fully shown.
            textView.setAlpha(0);
            textView.animate().alpha(1).setDuration(fadeDurationMs).start();
            textView.setText(textString);
        }
    }
}
