package com.elmetia.tools;

import java.text.Normalizer;
import java.util.Locale;

/** Sort keys for names. */
public class SortKeyUtils {

    /**
     * Trimmed, lower-cased, without accents ("Élan" -> "elan"), so names sort as a reader expects;
     * null for a null or blank name.
     */
    public static String sortKey(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        String s = Normalizer.normalize(name.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return s.toLowerCase(Locale.ROOT);
    }
}
