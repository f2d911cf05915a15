// Small replacement for MPAndroidChart's ColorTemplate (com.github.mikephil.charting, not served
// here): a palette of distinct colours light enough for black labels, and hex colour parsing.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            rgb("#f4a259"), rgb("#8cc084"), rgb("#6fb1e0"), rgb("#e7b8d8"), rgb("#f2d45c")
    };

    private ColorTemplate() {
    }

    /** An opaque colour from "#rrggbb" (or "rrggbb"). */
    public static int rgb(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        // MPAndroidChart's rgb has no length check.
        if (digits.length() != 6) {
            throw new IllegalArgumentException("Not an #rrggbb colour: " + hex);
        }
        return 0xFF000000 | Integer.parseInt(digits, 16);
    }
}
