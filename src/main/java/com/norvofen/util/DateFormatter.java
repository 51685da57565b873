package com.norvofen.util;

/**
 * Job-position code to its label. The screens send spinner index i of R.array.level as
 * code i, or i + 1 from index 11 on, because code 11 means retired (退職者, not in the list).
 */
public class DateFormatter {

    // The same labels in the same order as res/values/arrays.xml "level": keep the two equal.
    static final String[] LEVELS = {
            "職級を選択", "店長", "副店長", "マネージャー", "チーフ", "リーダー", "主任",
            "社員", "契約社員", "アルバイト", "パート", "研修生"
    };

    public static String toPositionName(int code) {
        // 0 is "no grade yet": no label
        if (code <= 0) {
            return "";
        }
        if (code == 11) {
            return "退職者";
        }
        int index = code > 11 ? code - 1 : code;
        if (index >= LEVELS.length) {
            return "";
        }
        return LEVELS[index];
    }

    public static String getPositionName(int code) {
        return toPositionName(code);
    }

    public static String format(int code) {
        return toPositionName(code);
    }
}
