/*
 * Writing mode values held in a Style's mWritingMode attribute.
 */
package com.obmelia.drmagent.v2.subtitles;

public enum Style$WritingMode {
    LRTB, RLTB, TBRL, TBLR, LR, RL, TB
}
