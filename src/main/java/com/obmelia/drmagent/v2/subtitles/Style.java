/*
 * Holds one subtitle style as a set of nullable attributes, where null means unset, and fills
 * unset attributes from a parent style. A style is built empty or from a parent, and apply can
 * then be called again for further ancestors, nearest first, because it never overwrites an
 * attribute that is already set. Enumerated attributes use the Style$ enums, and the rest are
 * plain strings or boxed numbers. equals and hashCode both cover every attribute except mOpacity,
 * so they stay consistent with each other.
 */
package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.internal.AgentLog;

import java.util.List;

/**
 * Subtitle style whose unset attributes can be inherited from a parent style.
 */
public class Style {

    public String mBackgroundColor;

    /**
     * Never inherited by apply, but part of equals and hashCode.
     */
    public String mId;

    public String mFontFamily;

    public String mFontSize;

    public Style$FontStyle mFontStyle;

    public Style$FontWeight mFontWeight;

    /**
     * Not copied from a parent by apply; each style must set it itself.
     */
    public Integer mLineHeight;

    public String mColor;

    public String mTextOutline;

    public Style$TextAlign mTextAlign;

    /**
     * Not copied from a parent by apply.
     */
    public Style$Direction mDirection;

    /**
     * apply shares the parent's list reference rather than copying it, so changing an inherited
     * list also changes the parent's list.
     */
    public List<Style$TextDecoration> mTextDecoration;

    /**
     * Not copied from a parent by apply.
     */
    public Style$Display mDisplay;

    public Style$DisplayAlign mDisplayAlign;

    public String mPadding;

    public Style$WrapOption mWrapOption;

    /**
     * Not copied from a parent by apply.
     */
    public Style$WritingMode mWritingMode;

    public Style$ShowBackground mShowBackground;

    public String mOrigin;

    public String mExtent;

    public Integer mZIndex;

    public Style$Visibility mVisibility;

    /**
     * Inherited by apply but ignored by equals, hashCode and toString, so two styles that differ
     * only in opacity compare equal.
     */
    public Float mOpacity;

    /**
     * Every attribute starts null, meaning unset.
     */
    public Style() {
    }

    /**
     * A fresh style has every attribute null, so apply copies each inheritable attribute of
     * parent; a later apply(grandparent) then fills only what is still null.
     */
    public Style(Style parent) {
        AgentLog.checkNotNull("parentStyle", parent);
        apply(parent);
    }

    /**
     * Copies a parent attribute only where this style's value is null, so values already set win:
     * a child with mColor "red" and a parent with "blue" keeps "red", while a null mFontSize takes
     * the parent's. parent must be non-null; otherwise a NullPointerException is thrown as soon as
     * any attribute here is null. mId, mLineHeight, mDirection, mDisplay and mWritingMode are
     * never copied, and copied values are shared by reference, not cloned.
     */
    public void apply(Style parent) {
        if (mBackgroundColor == null)
            mBackgroundColor = parent.mBackgroundColor;

        if (mColor == null)
            mColor = parent.mColor;

        if (mFontFamily == null)
            mFontFamily = parent.mFontFamily;

        if (mFontStyle == null)
            mFontStyle = parent.mFontStyle;

        if (mFontSize == null)
            mFontSize = parent.mFontSize;

        if (mFontWeight == null)
            mFontWeight = parent.mFontWeight;

        if (mZIndex == null)
            mZIndex = parent.mZIndex;

        if (mTextAlign == null)
            mTextAlign = parent.mTextAlign;

        if (mDisplayAlign == null)
            mDisplayAlign = parent.mDisplayAlign;

        if (mShowBackground == null)
            mShowBackground = parent.mShowBackground;

        if (mOrigin == null)
            mOrigin = parent.mOrigin;

        if (mExtent == null)
            mExtent = parent.mExtent;

        if (mTextDecoration == null)
            mTextDecoration = parent.mTextDecoration;

        if (mTextOutline == null)
            mTextOutline = parent.mTextOutline;

        if (mVisibility == null)
            mVisibility = parent.mVisibility;

        if (mOpacity == null)
            mOpacity = parent.mOpacity;

        if (mWrapOption == null)
            mWrapOption = parent.mWrapOption;

        if (mPadding == null)
            mPadding = parent.mPadding;
    }

    /**
     * Omits mShowBackground, mOrigin, mExtent, mVisibility and mOpacity; the trailing
     * super.toString() adds Object's class name and identity hash.
     */
    @Override
    public String toString() {
        return "Style{" +
                "mBackgroundColor='" + mBackgroundColor + '\'' +
                ", mId='" + mId + '\'' +
                ", mFontFamily='" + mFontFamily + '\'' +
                ", mFontSize='" + mFontSize + '\'' +
                ", mFontStyle=" + mFontStyle +
                ", mFontWeight=" + mFontWeight +
                ", mLineHeight=" + mLineHeight +
                ", mColor='" + mColor + '\'' +
                ", mTextOutline='" + mTextOutline + '\'' +
                ", mTextAlign=" + mTextAlign +
                ", mDirection=" + mDirection +
                ", mTextDecoration=" + mTextDecoration +
                ", mDisplay=" + mDisplay +
                ", mDisplayAlign=" + mDisplayAlign +
                ", mPadding='" + mPadding + '\'' +
                ", mWrapOption=" + mWrapOption +
                ", mWritingMode=" + mWritingMode +
                ", mZIndex=" + mZIndex +
                "} " + super.toString();
    }

    /**
     * Null-safe comparison of every attribute except mOpacity, and instanceof lets a subclass
     * instance equal a Style. Enum attributes are compared with != because each enum constant is a
     * single instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Style)) return false;

        Style style = (Style) o;

        if (mBackgroundColor != null ? !mBackgroundColor.equals(style.mBackgroundColor) : style.mBackgroundColor != null)
            return false;
        if (mColor != null ? !mColor.equals(style.mColor) : style.mColor != null) return false;
        if (mDirection != style.mDirection) return false;
        if (mDisplay != style.mDisplay) return false;
        if (mDisplayAlign != style.mDisplayAlign) return false;
        if (mExtent != null ? !mExtent.equals(style.mExtent) : style.mExtent != null) return false;
        if (mFontFamily != null ? !mFontFamily.equals(style.mFontFamily) : style.mFontFamily != null)
            return false;
        if (mFontSize != null ? !mFontSize.equals(style.mFontSize) : style.mFontSize != null)
            return false;
        if (mFontStyle != style.mFontStyle) return false;
        if (mFontWeight != style.mFontWeight) return false;
        if (mId != null ? !mId.equals(style.mId) : style.mId != null) return false;
        if (mLineHeight != null ? !mLineHeight.equals(style.mLineHeight) : style.mLineHeight != null)
            return false;
        if (mOrigin != null ? !mOrigin.equals(style.mOrigin) : style.mOrigin != null) return false;
        if (mPadding != null ? !mPadding.equals(style.mPadding) : style.mPadding != null)
            return false;
        if (mShowBackground != style.mShowBackground) return false;
        if (mTextAlign != style.mTextAlign) return false;
        // List.equals is order-sensitive, so [UNDERLINE, OVERLINE] does not equal [OVERLINE,
        // UNDERLINE].
        if (mTextDecoration != null ? !mTextDecoration.equals(style.mTextDecoration) : style.mTextDecoration != null)
            return false;
        if (mTextOutline != null ? !mTextOutline.equals(style.mTextOutline) : style.mTextOutline != null)
            return false;
        if (mVisibility != style.mVisibility) return false;
        if (mWrapOption != style.mWrapOption) return false;
        if (mWritingMode != style.mWritingMode) return false;
        if (mZIndex != null ? !mZIndex.equals(style.mZIndex) : style.mZIndex != null) return false;

        return true;
    }

    /**
     * Uses the usual 31-multiplier hash over the same attributes that equals compares, with 0 for
     * null, so equal styles hash alike. Enum hash codes are identity-based, so results differ
     * between JVM runs and should not be stored. Changing any attribute after a Style is used as a
     * hash key makes the key unreachable.
     */
    @Override
    public int hashCode() {
        // Example: with only mId set, the result is mId.hashCode() multiplied by 31 once for each
        // of the 21 later terms, wrapping on int overflow.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mFontFamily != null ? mFontFamily.hashCode() : 0);
        result = 31 * result + (mFontSize != null ? mFontSize.hashCode() : 0);
        result = 31 * result + (mFontStyle != null ? mFontStyle.hashCode() : 0);
        result = 31 * result + (mFontWeight != null ? mFontWeight.hashCode() : 0);
        result = 31 * result + (mLineHeight != null ? mLineHeight.hashCode() : 0);
        result = 31 * result + (mColor != null ? mColor.hashCode() : 0);
        result = 31 * result + (mBackgroundColor != null ? mBackgroundColor.hashCode() : 0);
        result = 31 * result + (mTextOutline != null ? mTextOutline.hashCode() : 0);
        result = 31 * result + (mTextAlign != null ? mTextAlign.hashCode() : 0);
        result = 31 * result + (mDirection != null ? mDirection.hashCode() : 0);
        result = 31 * result + (mTextDecoration != null ? mTextDecoration.hashCode() : 0);
        result = 31 * result + (mDisplay != null ? mDisplay.hashCode() : 0);
        result = 31 * result + (mDisplayAlign != null ? mDisplayAlign.hashCode() : 0);
        result = 31 * result + (mPadding != null ? mPadding.hashCode() : 0);
        result = 31 * result + (mWrapOption != null ? mWrapOption.hashCode() : 0);
        result = 31 * result + (mWritingMode != null ? mWritingMode.hashCode() : 0);
        result = 31 * result + (mShowBackground != null ? mShowBackground.hashCode() : 0);
        result = 31 * result + (mOrigin != null ? mOrigin.hashCode() : 0);
        result = 31 * result + (mExtent != null ? mExtent.hashCode() : 0);
        result = 31 * result + (mZIndex != null ? mZIndex.hashCode() : 0);
        result = 31 * result + (mVisibility != null ? mVisibility.hashCode() : 0);
        return result;
    }
}
