/*
 * Part of stubs/server, the small stand-in for the driver app's backend (which can't be had).
 * Parses a multipart/form-data request body (the file uploads) into its parts: the boundary is
 * taken from the Content-Type header, or from the body's first line when the header lacks it.
 */
package com.miretor.stub;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    private static final Charset ISO = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern PARAM = Pattern.compile("(?i)\\b(name|filename)=\"([^\"]*)\"");

    private Multipart() {
    }

    static List<Part> parse(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            int eol = indexOf(body, "\r\n".getBytes(ISO), 0);
            if (body.length < 3 || body[0] != '-' || body[1] != '-' || eol < 3) {
                throw new IllegalArgumentException("The body is not multipart/form-data");
            }
            boundary = new String(body, 2, eol - 2, ISO);
        }
        byte[] first = ("--" + boundary).getBytes(ISO);
        byte[] sep = ("\r\n--" + boundary).getBytes(ISO);
        byte[] blank = "\r\n\r\n".getBytes(ISO);
        List<Part> parts = new ArrayList<Part>();
        int pos = indexOf(body, first, 0);
        if (pos < 0) return parts;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int end = indexOf(body, sep, pos);
            if (end < 0) break;
            int headersEnd = indexOf(body, blank, pos - 2);
            Part part = new Part();
            if (headersEnd >= 0 && headersEnd < end) {
                for (String line : new String(body, pos, Math.max(0, headersEnd - pos), UTF8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        Matcher m = PARAM.matcher(line);
                        while (m.find()) {
                            if (m.group(1).equalsIgnoreCase("name")) part.name = m.group(2);
                            else part.filename = m.group(2);
                        }
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
            } else {
                part.data = Arrays.copyOfRange(body, pos, end);
            }
            parts.add(part);
            pos = end + sep.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
