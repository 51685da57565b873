/*
 * Wraps URLEncoder with UTF-8 for query values: for example "a b&c" becomes "a+b%26c"; if the
 * encoding is refused, the input comes back unchanged.
 */
package com.norvofen.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a query-parameter value as UTF-8. null gives "".
 */
public class UrlEncoder {

    public String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
