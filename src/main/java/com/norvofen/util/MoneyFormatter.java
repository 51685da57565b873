package com.norvofen.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Yen amounts for labels: thousands grouping and the 円 suffix, e.g. 12,300円.
 */
public class MoneyFormatter {

    private final DecimalFormat decimalFormat =
            new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.JAPAN));

    public String format(int amount) {
        return decimalFormat.format(amount) + "円";
    }

    public String formatAmount(int amount) {
        return format(amount);
    }

    // A text that is not a number comes back unchanged.
    public String format(String amount) {
        if (amount == null) {
            return amount;
        }
        try {
            return decimalFormat.format(Long.parseLong(amount.trim())) + "円";
        } catch (NumberFormatException e) {
            try {
                return decimalFormat.format(Double.parseDouble(amount.trim())) + "円";
            } catch (NumberFormatException e2) {
                return amount;
            }
        }
    }

    // Every mode renders the same way.
    public String format(String amount, int mode) {
        return format(amount);
    }
}
