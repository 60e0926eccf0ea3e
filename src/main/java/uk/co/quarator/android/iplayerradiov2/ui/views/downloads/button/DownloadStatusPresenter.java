/*
 * Builds the text label for a download button from a TextState and the stored file size, and
 * passes it to a DownloadTextStatusViewImpl either with a fade or at once. The label is built only
 * when a state is applied, so setFileSize has to be called before setState for the new size to
 * appear. DOWNLOAD, QUEUED, DOWNLOADING and PAUSED add a light grey size after the instruction.
 * The other named states show the instruction alone, and UNSET gives an empty label.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import java.math.RoundingMode;
import java.text.NumberFormat;

import uk.co.quarator.android.iplayerradio.R;

public final class DownloadStatusPresenter {

    private DownloadTextStatusViewImpl view;
    private Context context;

    public enum TextState {
        UNSET,
        DOWNLOAD,
        QUEUED,
        DOWNLOADING,
        PAUSED,
        DOWNLOADED,
        ERROR,
        FULL_STORAGE,
        DELETE
    }

    TextState state = TextState.UNSET;
    private long fileSize = 0L;

    public DownloadStatusPresenter(Context context, DownloadTextStatusViewImpl view) {
        this.context = context;
        this.view = view;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setState(TextState newState, boolean animate) {
        if (newState != state) {
            applyState(newState, animate);
        }
        // DOWNLOADING is applied again without animation on every call, even when it has not
        // changed, so a size set since the last call is shown; a first switch into DOWNLOADING
        // therefore sets the label twice.
        if (newState == TextState.DOWNLOADING) {
            applyState(newState, false);
        }
    }

    private void applyState(TextState newState, boolean animate) {
        this.state = newState;
        Spannable label = buildLabel(state);
        if (animate) {
            view.fadeInText(label);
        } else {
            view.setTextImmediate(label);
        }
    }

    private Spannable buildLabel(TextState newState) {
        Spannable.Factory factory = Spannable.Factory.getInstance();
        String instruction = "";
        String size = "";

        switch (newState) {
            case DOWNLOAD:
                instruction = context.getString(R.string.download_button_text_download);
                size = formatSize(fileSize);
                break;
            case QUEUED:
                instruction = context.getString(R.string.download_button_text_queued);
                size = formatSize(fileSize);
                break;
            case DOWNLOADING:
                instruction = context.getString(R.string.download_button_text_downloading);
                size = formatSize(fileSize);
                break;
            case PAUSED:
                // PAUSED uses the same text as QUEUED.
                instruction = context.getString(R.string.download_button_text_queued);
                size = formatSize(fileSize);
                break;
            case DOWNLOADED:
                instruction = context.getString(R.string.download_button_text_downloaded);
                break;
            case ERROR:
                instruction = context.getString(R.string.download_button_text_error);
                break;
            case FULL_STORAGE:
                instruction = context.getString(R.string.download_button_text_full_storage);
                break;
            case DELETE:
                instruction = context.getString(R.string.download_button_text_delete_download);
                break;
            // UNSET leaves both strings empty, so the result is an empty Spannable.
            default:
                break;
        }

        if (!size.isEmpty()) {
            // This holds the length of the size text, and subtracting it from the label length
            // gives where the size starts. For example, an 8-character instruction plus a space
            // and a 5-character size make a 14-character label, and the span covers positions 9 to
            // 14.
            int sizeStartPos = size.length();
            String label = instruction + " " + size;
            int labelEndPos = label.length();
            Spannable text = factory.newSpannable(label);
            int color = context.getResources().getColor(R.color.light_grey);
            text.setSpan(
                    new ForegroundColorSpan(color),
                    labelEndPos - sizeStartPos,
                    labelEndPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return text;
        }
        return factory.newSpannable(instruction);
    }

    private String formatSize(long sizeInBytes) {
        // Divides by 1,048,576 to get mebibytes as a float, so 15,000,000 bytes is about 14.31.
        float inMb = sizeInBytes / (1024 * 1024f);
        // The format follows the device's default locale, so the decimal separator depends on that
        // locale.
        NumberFormat nf = NumberFormat.getInstance();
        // From 10 up the size is rounded up to a whole number, so 14.31 shows as 15. Below 10 it
        // keeps one decimal, also rounded up, so 2.01 shows as 2.1.
        if (inMb >= 10) {
            nf.setMaximumFractionDigits(0);
            nf.setMinimumFractionDigits(0);
            nf.setRoundingMode(RoundingMode.CEILING);
        } else {
            nf.setMaximumFractionDigits(1);
            nf.setMinimumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.CEILING);
        }
        String size = nf.format(inMb);
        return context.getString(R.string.download_size, size);
    }
}
