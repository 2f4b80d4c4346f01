/*
 * Strips message HTML to plain text: three regular expressions run in turn, then a fixed set of
 * entities is decoded and the result is trimmed; null input gives "".
 */
package com.gallerel.xiyijiang.utils;

import java.util.regex.Pattern;

/**
 * Turns message HTML into plain text.
 */
public class HtmlUtil {

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    private HtmlUtil() {
    }

    /**
     * 删除html标签: drops scripts, styles and every tag, decodes the common entities and trims.
     */
    public static String delHTMLTag(String htmlStr) {
        if (htmlStr == null) {
            return "";
        }
        String text = SCRIPT.matcher(htmlStr).replaceAll("");
        text = STYLE.matcher(text).replaceAll("");
        text = TAG.matcher(text).replaceAll("");
        // &amp; is decoded last so that an escaped entity stays literal, for example "&amp;lt;"
        // becomes "&lt;" and not "<".
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return text.trim();
    }
}
