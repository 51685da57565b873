package com.norvofen.util;

/**
 * Checks a Japanese mobile number without dashes: 070, 080 or 090 and eight more digits.
 */
public class MobileValidator {

    public boolean isValid(String number) {
        return number != null && number.matches("0[789]0\\d{8}");
    }

    public boolean isValidMobile(String number) {
        return isValid(number);
    }
}
