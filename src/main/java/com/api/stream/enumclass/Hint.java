/*
 * Maps native hint numbers 0 to 4 to constants, each with a Chinese description.
 */
package com.api.stream.enumclass;

/**
 * Hints given while a palm is being captured.
 */
public enum Hint {
    NO_PALM_DETECTED(0, "未检测到手掌"),
    PALM_TOO_FAR(1, "手掌太远"),
    PALM_TOO_CLOSE(2, "手掌太近"),
    HOLD_STILL(3, "请保持手掌不动"),
    REMOVE_PALM(4, "请移开手掌");

    private final int value;
    private final String chineseDescription;

    Hint(int value, String chineseDescription) {
        this.value = value;
        this.chineseDescription = chineseDescription;
    }

    /**
     * Matches on the value field, not the ordinal, and returns null for any other number, so
     * callers must handle null.
     */
    public static Hint fromValue(int value) {
        for (Hint hint : values()) {
            if (hint.value == value) {
                return hint;
            }
        }
        return null;
    }

    public String getChineseDescription() {
        return chineseDescription;
    }
}
