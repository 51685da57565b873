/*
 * Holds no state and has only a public no-argument constructor.
 */
package com.norvofen.util;

public class Helper {

    public Helper() {
    }
}
