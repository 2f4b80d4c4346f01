package com.gallerel.xiyijiang.utils.pinyin;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese characters to pinyin, with the platform's ICU Han-Latin transliteration (no tones).
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final Transliterator transliterator;

    private CharacterParser() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * [full pinyin, initials] of the text, lowercase: "衬衫" gives ["chenshan", "cs"]. Other
     * characters are kept as they are in both ("T恤" gives ["txu", "tx"]).
     */
    public String[] getSelling(String chs) {
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        if (chs != null) {
            for (int i = 0; i < chs.length(); ) {
                int codePoint = chs.codePointAt(i);
                String ch = new String(Character.toChars(codePoint));
                i += Character.charCount(codePoint);
                if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                    String syllable = transliterator.transliterate(ch).trim().toLowerCase(Locale.ROOT);
                    if (!syllable.isEmpty()) {
                        full.append(syllable);
                        initials.append(syllable.charAt(0));
                    }
                } else if (!Character.isWhitespace(codePoint)) {
                    full.append(ch.toLowerCase(Locale.ROOT));
                    initials.append(ch.toLowerCase(Locale.ROOT));
                }
            }
        }
        return new String[]{full.toString(), initials.toString()};
    }
}
