package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.quarator.android.iplayerradio.R;

/**
 * A TextView that truncates the text on a word boundary, depending on size restrictions.<br>
 * Its behaviour is similar to android:ellipsize.<br>
 * In case the text is truncated, an ellipsis (…) is added after the text,
 * to let the user know the text is truncated.
 */
public final class MoreEpisodesEllipsizingTextView extends TextView
{
	private static final String ELLIPSIS = "…";

	// A regex matcher that we'll use to remove useless characters at the end of the truncated string
	private static final Pattern trailingPunctuationPattern = Pattern.compile("[\\.,…;\\:\\s]*$", Pattern.DOTALL);

	private final List<EllipsizeListener> listeners = new ArrayList<>();

	/**
	 * Cached for getMaxLines(). Integer.MAX_VALUE means unlimited, in which case the line count
	 * comes from the view height.
	 */
	private int maxLines;

	// No initializers: the parent constructor may already have set these through setLineSpacing().
	private float lineSpacingMultiplier;

	private float lineSpacingExtra;

	private boolean lineSpacingSet;

	private String fullText;

	private boolean useSpannable;

	private boolean ellipsized;

	/**
	 * Determines if a text update is necessary.
	 */
	private boolean needsTextUpdate;

	/**
	 * Set while the text is being replaced internally, so that {@link #fullText} is not overwritten.
	 */
	private boolean updatingText;

	/**
	 * Use this to remove useless characters at the end of the truncated string.
	 *
	 * @see #setEndPunctuationPattern(java.util.regex.Pattern)
	 */
	private Pattern endPunctuationPattern;

	/**
	 * A spannable that contains the original text with added TextAppearanceSpans
	 * which mark the title and the description, so we can keep the text appearances
	 * when truncating the text.
	 */
	private SpannableString spannableText;

	/**
	 * Two elements, marking the spans (in {@link #spannableText}) for the title
	 * and the description.
	 */
	private TextAppearanceSpan[] textSpans;


	/**
	 * Constructs a standard TextView with a given context
	 *
	 * @param context - the context
	 */
	public MoreEpisodesEllipsizingTextView(Context context)
	{
		this(context, null);
	}


	/**
	 * Constructs a standard TextView with a given context and attributes
	 *
	 * @param context - the context
	 * @param attrs   - the attributes for this TextView
	 */
	public MoreEpisodesEllipsizingTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	/**
	 * Constructs a standard TextView with a given context, an attribute set and a default styles
	 *
	 * @param context      - the context
	 * @param attrs        - the attribute set
	 * @param defStyleAttr - a style
	 */
	public MoreEpisodesEllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Do not allow standard Android ellipsization in this TextView.
		// We do our own ellipsization
		super.setEllipsize(null);

		if (!lineSpacingSet)
		{
			lineSpacingMultiplier = 1.0f;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
		// When the attribute is absent the default Integer.MAX_VALUE puts the view in unlimited
		// mode.
		setMaxLines(a.getInt(0, Integer.MAX_VALUE));
		a.recycle();

		setEndPunctuationPattern(trailingPunctuationPattern);
	}


	/**
	 * Set the Pattern to remove unwanted punctuation symbols at the end of the text after ellipsization.
	 * For example, if the text ends with:
	 * "... have sex as we do"
	 * This pattern will remove all full stops, colons etc., and will leave it as:
	 * "... have sex as we do[…]"
	 *
	 * @param endPunctuationPattern - the regex Pattern to remove the unwanted symbols
	 */
	public void setEndPunctuationPattern(Pattern endPunctuationPattern)
	{
		this.endPunctuationPattern = endPunctuationPattern;
	}


	public void addEllipsizeListener(EllipsizeListener listener)
	{
		// Nulls are rejected here, so the notify loop in updateText() needs no null check.
		if (listener == null) { throw new NullPointerException(); }
		listeners.add(listener);
	}


	public void removeEllipsizeListener(EllipsizeListener listener)
	{
		listeners.remove(listener);
	}


	public boolean isEllipsized()
	{
		return ellipsized;
	}


	@Override
	public void setMaxLines(int maxLines)
	{
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		needsTextUpdate = true;
	}


	@SuppressWarnings("Override")
	@SuppressLint("Override")
	@Override
	public int getMaxLines()
	{
		return maxLines;
	}


	public boolean isUnlimitedLines()
	{
		return (maxLines == Integer.MAX_VALUE);
	}


	@Override
	public void setLineSpacing(float add, float mult)
	{
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		this.lineSpacingSet = true;
		// Kept so createLayout() measures with the same spacing the view draws with.
		super.setLineSpacing(add, mult);
	}


	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// Replacements made by updateText() must not overwrite fullText, or the next truncation
		// would start from already shortened text.
		if (!updatingText)
		{
			fullText = text.toString();
			needsTextUpdate = true;
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Only unlimited mode is re-measured here, since there the line count depends on the
		// height.
		if (isUnlimitedLines())
		{
			needsTextUpdate = true;
		}
	}


	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		super.setPadding(left, top, right, bottom);

		if (isUnlimitedLines())
		{
			needsTextUpdate = true;
		}
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		// Detect if we need to update the text to add the ellipsis
		if (needsTextUpdate)
		{
			// Done lazily at draw time, when width and height are known.
			updateText();
		}

		super.onDraw(canvas);
	}

	@SuppressWarnings("StringConcatenationMissingWhitespace")
	private void updateText()
	{
		String text;
		String workingText = fullText;
		boolean ellipsized = false;
		Layout layout = createLayout(workingText);
		int linesCount = getLinesCount();
		if (layout.getLineCount() > linesCount)
		{
			ellipsized = true;

			// Calculate the ellipsized text
			String candidate = fullText.substring(0, layout.getLineEnd(linesCount - 1)).trim();
			// Drops one word at a time until text plus ellipsis fits. Text with no spaces stops
			// the loop and may still overflow.
			while (createLayout(candidate + ELLIPSIS).getLineCount() > linesCount)
			{
				int lastSpace = candidate.lastIndexOf(' ');
				if (lastSpace == -1)
				{
					break;
				}
				candidate = candidate.substring(0, lastSpace);
			}

			// Replace any symbols at the end of the string with an ellipsis character
			text = endPunctuationPattern.matcher(candidate).replaceFirst("") + ELLIPSIS;

			workingText = text;
		}

		// Now that we have the text, we only update the text if changes have occurred
		if (!workingText.equals(getText()))
		{
			// Keep onTextChanged() from overwriting the full text
			updatingText = true;
			try
			{
				if (useSpannable)
				{
					Spannable spannable = new SpannableString(workingText);

					// Add text appearance spans to title and description
					if (textSpans != null && textSpans.length == 2)
					{
						// Offsets come from the spans of the last spanned text set. The title span
						// is always added with its end clamped. The description span is added only
						// if it starts inside the shortened text.
						int start = spannableText.getSpanStart(textSpans[0]);
						int end = spannableText.getSpanEnd(textSpans[0]);
						spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.h3_text), start, clampOffset(end, workingText), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						start = spannableText.getSpanStart(textSpans[1]);
						end = spannableText.getSpanEnd(textSpans[1]);
						if (workingText.length() > start)
						{
							spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.copy_text), start, clampOffset(end, workingText), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					// This passes through the setText() override, so spannableText and textSpans
					// then refer to the spans of this truncated text.
					setText(spannable, BufferType.SPANNABLE);
				}
				else
				{
					setText(workingText);
				}
			}
			finally
			{
				updatingText = false;
			}
		}

		// Cleared even when the text was unchanged, so the next draw does not measure again.
		needsTextUpdate = false;

		// Listeners hear only changes of ellipsized state, after the new text is set.
		if (ellipsized != this.ellipsized)
		{
			this.ellipsized = ellipsized;
			for (EllipsizeListener listener : listeners)
			{
				listener.onEllipsizeChanged(ellipsized);
			}
		}
	}


	/**
	 * Limits a span offset to the text length. For example, an end of 120 on an 80-char text gives
	 * 80.
	 */
	private int clampOffset(int offset, String workingText)
	{
		int result = offset;
		if (offset > workingText.length())
		{
			result = workingText.length();
		}

		return result;
	}


	/**
	 * Gets the number of lines of text that are visible
	 *
	 * @return the number of lines of text that are visible
	 */
	private int getLinesCount()
	{
		if (isUnlimitedLines())
		{
			int fullyVisibleLinesCount = getFullyVisibleLinesCount();
			if (fullyVisibleLinesCount != -1)
			{
				return fullyVisibleLinesCount;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			return maxLines;
		}
	}


	/**
	 * Gets the number of lines of text that are shown fully.
	 *
	 * @return The number of lines of text that are shown fully.
	 */
	private int getFullyVisibleLinesCount()
	{
		// The line height is measured from a one-line layout of empty text. For example, height
		// 100, padding 10 and 10, and line height 20 give 4. A partly visible line is dropped.
		Layout layout = createLayout("");
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int lineHeight = layout.getLineBottom(0);
		return height / lineHeight;
	}


	private Layout createLayout(String text)
	{
		// Measures at the content width, without extra font padding.
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
	}


	/**
	 * Override here so we can store a local reference to the spannable text's text appearance spans.
	 *
	 * @param text a text that can be a Spannable
	 * @param type the type of text buffer needed
	 *
	 * @see TextView#setText(CharSequence, BufferType)
	 */
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);

		// Only SPANNABLE switches to spanned mode. useSpannable is never reset to false.
		if (type == BufferType.SPANNABLE)
		{
			useSpannable = true;
			spannableText = (SpannableString) getText();

			// Get (and keep a reference) for the newly added text appearance spans
			textSpans = spannableText.getSpans(0, spannableText.length(), TextAppearanceSpan.class);
		}
	}


	@Override
	public void setEllipsize(@SuppressWarnings("UnusedParameters") TextUtils.TruncateAt where)
	{
		// Ellipsize settings are not respected
	}
}
