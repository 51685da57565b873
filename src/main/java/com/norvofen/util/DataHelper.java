package com.norvofen.util;

import java.util.Locale;

/**
 * Zero-pads a number to at least two digits (5 gives "05"). All methods do the same.
 */
public class DataHelper {

    public String twoDigit(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    public String zeroPad(int n) {
        return twoDigit(n);
    }

    public String formatNumber(int n) {
        return twoDigit(n);
    }

    public String format(int n) {
        return twoDigit(n);
    }

    public String formatDay(int n) {
        return twoDigit(n);
    }

    public String pad(int n) {
        return twoDigit(n);
    }
}
