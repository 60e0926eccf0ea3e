/*
 * Builds a programme cell as a stack of styled, end-ellipsized text views, and the constructor
 * decides once, from styled attributes, which pieces exist and in what order. The optional pieces
 * are an on-air badge and a label sharing a lazily created horizontal row, a title, a subtitle, a
 * synopsis, and a duration/media-type row placed above or below them. Setters and show/hide
 * methods afterwards only touch views that were created and do nothing for absent ones. reset()
 * blanks every piece so a cell can be reused.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DurationText;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextBloxLayout;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.indexing.IndexMatcher;
import uk.co.quarator.android.resources.Styleables;

public final class ProgrammeCellTextViews extends TextBloxLayout {

    /**
     * Defines order of line reduction when we have to remove a line of
     * text from the layout. First in the array is the first to be reduced.
     */
    public static final int[] displayViewIds = {
            R.id.synopsis,
            R.id.subtitle,
            R.id.title
    };
    /**
     * Each view field stays null unless the constructor's attributes asked for it, which is why
     * every public method null-checks before use.
     */
    private TextView label;
    private TextView mediaTypeLabel;
    private TextView durationLabel;
    private TextView synopsis;
    private TextView displayTitle;
    private TextView displaySubTitle;
    /**
     * Created on the first getLabelContainer() call, so when both are enabled the badge and the
     * label share one row, badge first.
     */
    private LinearLayout labelContainer;
    private View onAirBadge;
    private LinearLayout durationAndMediaTypeContainer;


    /**
     * Static, so one instance is shared by every cell; the constructor hands it to the base layout
     * as the line-reduce delegate.
     */
    private static final IndexMatcher maxLineReducer = new IndexMatcher(displayViewIds);

    public ProgrammeCellTextViews(Context context) {
        this(context, null);
    }

    public ProgrammeCellTextViews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgrammeCellTextViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index into Styleables.ProgrammeCellTextViews with defStyle as the
        // default style attribute; absent flags read as false and absent integers as 0.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.ProgrammeCellTextViews, defStyle, 0);
        if (isOnAirBadgeEnabled(attributes)) {
            addOnAirBadgeToLabelContainer();
        }

        // Child order follows call order. With TOP the duration row comes before the label, title,
        // subtitle and synopsis, unless an enabled badge has already put the label row first.
        // BOTTOM appends it after the synopsis. Any other position adds no duration row, so
        // setDuration and setMediaType then do nothing.
        LabelPosition labelPosition = getLabelPosition(attributes);
        if (labelPosition == LabelPosition.TOP) {
            addDurationViews();
        }

        if (isLabelEnabled(attributes)) {
            addLabel();
        }

        TextStyle titleStyle = getTitleStyle(attributes);
        // NONE leaves the title out entirely, so setDisplayTitle has no effect for such a cell;
        // the subtitle below follows the same rule.
        if (titleStyle != TextStyle.NONE) {
            addTitle(titleStyle);
        }

        TextStyle subTitleStyle = getSubTitleStyle(attributes);
        if (subTitleStyle != TextStyle.NONE) {
            addSubTitle(subTitleStyle);
        }

        if (isSynopsisEnabled(attributes)) {
            addSynopsis();
        }

        if (labelPosition == LabelPosition.BOTTOM) {
            addDurationViews();
        }

        setMaxLineReduceDelegate(maxLineReducer);
    }

    private void addOnAirBadgeToLabelContainer() {
        inflateOnAirBadge(getLabelContainer());
    }

    private void addDurationViews() {
        addDurationAndMediaType(getDurationAndMediaTypeContainer());
    }

    /**
     * Flow will be:
     * Duration Icon, Duration, Media Type
     */
    private void addDurationAndMediaType(ViewGroup holder) {
        // The icon is fixed and not kept in a field; only the two text views are stored for the
        // later setters.
        ImageView durationIcon = new ImageView(getContext());
        durationIcon.setImageResource(R.drawable.ic_duration);

        durationLabel = createStyledTextView(R.style.label);
        durationLabel.setId(R.id.duration_label);

        addStartAligned(holder, durationIcon);
        addWrapped(holder, durationLabel);

        mediaTypeLabel = createStyledTextView(R.style.label);
        mediaTypeLabel.setId(R.id.label);
        addWrapped(holder, mediaTypeLabel);
    }

    private void inflateOnAirBadge(ViewGroup holder) {
        // Inflated with attachToRoot false so the holder only supplies layout params, then
        // appended explicitly to the end of the holder.
        onAirBadge = LayoutInflater.from(getContext()).inflate(R.layout.on_air_badge, holder, false);
        holder.addView(onAirBadge);
    }

    private void addStartAligned(ViewGroup parent, View child) {
        LinearLayout.LayoutParams durationLabelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the icon on the row's vertical centre next to the text views that follow it.
        durationLabelLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        parent.addView(child, durationLabelLayout);
    }

    private void addLabel() {
        ViewGroup labelContainer = getLabelContainer();
        label = createStyledTextView(R.style.label);
        label.setId(R.id.label);
        addWrapped(labelContainer, label);
    }

    private LinearLayout getLabelContainer() {
        // Lazily created so that only cells using the badge or the label get this row, and it is
        // added to this layout at the moment of first use.
        if (labelContainer == null) {
            labelContainer = new LinearLayout(getContext());
            labelContainer.setOrientation(LinearLayout.HORIZONTAL);
            addToContainer(labelContainer);
        }
        return labelContainer;
    }

    private LinearLayout getDurationAndMediaTypeContainer() {
        if (durationAndMediaTypeContainer == null) {
            durationAndMediaTypeContainer = new LinearLayout(getContext());
            durationAndMediaTypeContainer.setOrientation(LinearLayout.HORIZONTAL);
            addToContainer(durationAndMediaTypeContainer);
        }
        return durationAndMediaTypeContainer;
    }

    private void addTitle(TextStyle textStyle) {
        displayTitle = createStyledTextView(getTextStyleRes(textStyle));
        displayTitle.setId(R.id.title);
        addToContainer(displayTitle);
    }

    private void addSubTitle(TextStyle textStyle) {
        displaySubTitle = createStyledTextView(getTextStyleRes(textStyle));
        displaySubTitle.setId(R.id.subtitle);
        addToContainer(displaySubTitle);
    }

    private int getTextStyleRes(TextStyle textStyle) {
        int res;
        // Any value other than COPY, H1 or H3 falls to h2_text; NONE never reaches here because
        // both callers skip it.
        switch (textStyle) {
            case COPY:
                res = R.style.copy_text;
                break;
            case H1:
                res = R.style.h1_text;
                break;
            case H3:
                res = R.style.h3_text;
                break;
            default:
                res = R.style.h2_text;
                break;
        }
        return res;
    }

    private void addSynopsis() {
        synopsis = createStyledTextView(R.style.copy_text);
        synopsis.setId(R.id.synopsis);
        addToContainer(synopsis);
    }

    private void addToContainer(View view) {
        addWrapped(this, view);
    }

    private void addWrapped(ViewGroup viewGroup, View view) {
        viewGroup.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView createStyledTextView(int styleRes) {
        TextView newStyledTextView = new TextView(getContext());
        newStyledTextView.setTextAppearance(getContext(), styleRes);
        // Text that overflows the lines allowed is cut off with an ellipsis at its end.
        newStyledTextView.setEllipsize(TextUtils.TruncateAt.END);
        return newStyledTextView;
    }

    /**
     * The boolean flags at styleable indices 1, 5 and 4 drive the label, badge and synopsis
     * checks; each defaults to false.
     */
    private boolean isLabelEnabled(TypedArray attributes) {
        return attributes.getBoolean(1, false);
    }

    private boolean isOnAirBadgeEnabled(TypedArray attributes) {
        return attributes.getBoolean(5, false);
    }

    private boolean isSynopsisEnabled(TypedArray attributes) {
        return attributes.getBoolean(4, false);
    }

    private TextStyle getSubTitleStyle(TypedArray attributes) {
        return getTextStyle(attributes, 3);
    }

    private TextStyle getTitleStyle(TypedArray attributes) {
        return getTextStyle(attributes, 2);
    }

    private TextStyle getTextStyle(TypedArray attributes, int textStyleAttrId) {
        // The integer is used directly as a TextStyle ordinal, so 0 selects its first constant and
        // a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        int textStyle = attributes.getInteger(textStyleAttrId, 0);
        return TextStyle.values()[textStyle];
    }

    private LabelPosition getLabelPosition(TypedArray attributes) {
        // Same ordinal rule as getTextStyle, applied to LabelPosition at index 0.
        int position = attributes.getInteger(0, 0);
        return LabelPosition.values()[position];
    }

    public void setDisplayTitle(String text) {
        if (displayTitle != null) {
            displayTitle.setText(text);
        }
    }

    public void setDisplaySubTitle(String text) {
        if (displaySubTitle != null) {
            displaySubTitle.setText(text);
        }
    }

    public void setSynopsis(String text) {
        if (synopsis != null) {
            synopsis.setText(text);
        }
    }

    public void setSynopsisWithFade(String text) {
        if (synopsis != null) {
            synopsis.setText(text);
            // The same as setSynopsis, except that the view is then handed to ViewUtils.fadeIn.
            ViewUtils.fadeIn(synopsis);
        }
    }

    public void setMediaType(String mediaType) {
        if (mediaTypeLabel != null) {
            mediaTypeLabel.setText(formatMediaType(mediaType));
        }
    }

    public void setLabel(String label) {
        // An empty description is passed so that a description from an earlier call does not
        // linger on the label.
        setLabelWithDescription(label, "");
    }

    public void setLabelWithDescription(String labelText, String contentDescription) {
        if (label != null) {
            label.setText(labelText);
            label.setContentDescription(contentDescription);
        }
    }

    public void showOnAirBadge() {
        if (onAirBadge != null) {
            onAirBadge.setVisibility(View.VISIBLE);
        }
    }

    private String formatMediaType(String mediaType) {
        // mediaType must not be null. A non-empty value gets a separator so it reads after the
        // duration in the same row, e.g. "Audio" becomes "  |  Audio". An empty string stays
        // empty, so no stray separator shows.
        if (!mediaType.isEmpty()) {
            mediaType = "" + "  |  " + mediaType;
        }
        return mediaType;
    }

    public void setDuration(long durationMillis) {
        if (durationLabel != null) {
            // Only a positive duration shows the row. Zero or a negative value hides the whole
            // duration and media-type row, which is how reset() hides it. The two leading spaces
            // pad the text away from the icon.
            if (durationMillis > 0) {
                if (durationAndMediaTypeContainer != null) {
                    durationAndMediaTypeContainer.setVisibility(View.VISIBLE);
                }
                durationLabel.setText("  " + formatDuration(durationMillis));
            } else {
                hideDuration();
            }
        }
    }

    public void hideSubTitle() {
        if (displaySubTitle != null) {
            displaySubTitle.setVisibility(View.GONE);
        }
    }

    public void hideSynopsis() {
        if (synopsis != null) {
            synopsis.setVisibility(View.GONE);
        }
    }

    public void hideDuration() {
        if (durationAndMediaTypeContainer != null) {
            durationAndMediaTypeContainer.setVisibility(View.GONE);
        }
    }

    private String formatDuration(long durationMillis) {
        return DurationText.format(getResources(), durationMillis).getDisplay();
    }

    /**
     * Leaves the texts empty, the duration row hidden through setDuration(0), and the badge
     * hidden. Views hidden by hideSubTitle or hideSynopsis stay hidden; showContent makes them
     * visible again.
     */
    public void reset() {
        clearDuration();
        clearMediaType();
        clearLabel();
        clearTitle();
        clearSubTitle();
        clearSynopsis();
        hideOnAirBadge();
    }

    /**
     * Hides the badge and the duration row while restoring the subtitle and synopsis, so
     * setDuration must be called afterwards for a duration to appear.
     */
    public void showContent() {
        if (onAirBadge != null) {
            onAirBadge.setVisibility(View.GONE);
        }
        if (displaySubTitle != null) {
            displaySubTitle.setVisibility(VISIBLE);
        }
        if (synopsis != null) {
            synopsis.setVisibility(VISIBLE);
        }
        hideDuration();
    }

    private void hideOnAirBadge() {
        if (onAirBadge != null) {
            onAirBadge.setVisibility(View.GONE);
        }
    }

    private void clearMediaType() {
        setMediaType("");
    }

    private void clearSynopsis() {
        setSynopsis("");
    }

    private void clearSubTitle() {
        setDisplaySubTitle("");
    }

    private void clearTitle() {
        setDisplayTitle("");
    }

    private void clearLabel() {
        setLabel("");
    }

    private void clearDuration() {
        setDuration(0);
    }
}
