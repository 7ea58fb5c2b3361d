package com.dalvovio.i2wenwen.utils;

import android.content.Context;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern IMG = Pattern.compile("<img[^>]*?\\ssrc=[\"']([^\"']*)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    /** GB2312 codes at which each pinyin initial's characters begin, A to Z (no I, U, V). */
    private static final int[] GB_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * The text of an asset file; "" when it can't be read.
     */
    public static String getJson(String assetName, Context context) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The letter a name is listed under: a Latin letter itself, a Chinese character its pinyin
     * initial, anything else "#".
     */
    public static String getAlpha(String str) {
        if (str == null || str.isEmpty()) {
            return "#";
        }
        char c = str.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c);
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length == 2) {
            int code = ((gb[0] & 0xFF) << 8) | (gb[1] & 0xFF);
            for (int i = GB_INITIALS.length() - 1; i >= 0; i--) {
                if (code >= GB_STARTS[i] && code < GB_STARTS[i + 1]) {
                    return String.valueOf(GB_INITIALS.charAt(i));
                }
            }
        }
        return "#";
    }

    /**
     * Shows the initial of a name, the avatar of a chat message.
     */
    public static void setfirstInfo(String name, TextView textView, Context context) {
        textView.setText(name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
    }

    /**
     * The pieces of html in order: its text without tags, and, when withImages, the src of each
     * picture.
     */
    public static List<String> getTextFromHtml(String html, boolean withImages) {
        List<String> pieces = new ArrayList<>();
        Matcher matcher = IMG.matcher(html);
        int start = 0;
        while (matcher.find()) {
            addText(pieces, html.substring(start, matcher.start()));
            if (withImages) {
                pieces.add(matcher.group(1));
            }
            start = matcher.end();
        }
        addText(pieces, html.substring(start));
        return pieces;
    }

    /**
     * The src of each <img> in html, in order.
     */
    public static ArrayList<String> getImgSrc(String html) {
        ArrayList<String> sources = new ArrayList<>();
        Matcher matcher = IMG.matcher(html == null ? "" : html);
        while (matcher.find()) {
            sources.add(matcher.group(1));
        }
        return sources;
    }

    private static void addText(List<String> pieces, String html) {
        String text = TAG.matcher(html).replaceAll("").trim();
        if (!text.isEmpty()) {
            pieces.add(text);
        }
    }
}
