/*
 * Clamps chat width, scale and line count into fixed inclusive ranges and normalizes the anchor
 * name, using stateless static helpers.
 */
package com.garnovel.chat.config;

import java.util.Locale;

public final class ChatLayoutRules {
    private ChatLayoutRules() {
    }

    public static int width(int value) {
        return Math.max(280, Math.min(560, value));
    }

    public static float scale(float value) {
        return Math.max(0.5f, Math.min(1.75f, value));
    }

    public static int lines(int value) {
        return Math.max(1, Math.min(8, value));
    }

    public static String anchor(String value) {
        if (value == null) {
            return "BOTTOM_LEFT";
        }
        // Matching ignores case, so "top_right" becomes "TOP_RIGHT", while "BOTTOM_LEFT" and any
        // unknown text fall to the default.
        return switch (value.toUpperCase(Locale.ROOT)) {
            case "TOP_LEFT", "TOP_RIGHT", "BOTTOM_RIGHT" -> value.toUpperCase(Locale.ROOT);
            default -> "BOTTOM_LEFT";
        };
    }
}
