package com.norvofen.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a whole response body as UTF-8 text and closes the stream.
 * Gives "" when the stream cannot be read, never null.
 */
public class StreamReader {

    public String read(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (;;) {
                String line = br.readLine();
                if (line == null)
                    break;
                sb.append(line).append('\n');
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public String readAll(InputStream in) {
        return read(in);
    }

    public String readStream(InputStream in) {
        return read(in);
    }

    public String readString(InputStream in) {
        return read(in);
    }
}
