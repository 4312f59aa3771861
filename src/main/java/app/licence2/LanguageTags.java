/*
 * Normalises language tags to a canonical code and ranks closely related language variants. A
 * static block maps every accepted alias, such as "ger" or "deu", to the first code of its group.
 * A second map gives an ordered preference list for each of bs, hr, sr, cnr and hbs.
 * canonicalLanguage trims and lowercases the input, keeps the part before the first '-' or '_',
 * rejects special and locally reserved codes, and looks the rest up in the alias map. variantRank
 * builds on it to score a variant against a requested code.
 */
package app.licence2;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class LanguageTags {
    /**
     * Each list begins with its own key, and a variant's position in the list is the rank
     * variantRank returns.
     */
    public static final Object variantGroups;
    /**
     * Canonical codes map to themselves, because the first entry of each group is iterated like
     * any other alias.
     */
    public static final HashMap languageAliases;

    static {
        // Each group lists the accepted codes of one language; the first entry is the canonical code
        List languageGroups = CollectionsKt.listOf(
            CollectionsKt.listOf("en", "eng"),
            CollectionsKt.listOf("it", "ita"),
            CollectionsKt.listOf("de", "deu", "ger"),
            CollectionsKt.listOf("fr", "fra", "fre"),
            CollectionsKt.listOf("es", "spa"),
            CollectionsKt.listOf("bs", "bos"),
            CollectionsKt.listOf("hr", "hrv"),
            CollectionsKt.listOf("sr", "srp"),
            CollectionsKt.listOf("sq", "sqi", "alb"),
            CollectionsKt.listOf("tr", "tur"),
            CollectionsKt.listOf("ru", "rus"),
            CollectionsKt.listOf("pt", "por"),
            CollectionsKt.listOf("nl", "nld", "dut"),
            CollectionsKt.listOf("pl", "pol"),
            CollectionsKt.listOf("ro", "ron", "rum"),
            CollectionsKt.listOf("el", "ell", "gre"),
            CollectionsKt.listOf("ar", "ara"),
            CollectionsKt.listOf("sv", "swe"),
            CollectionsKt.listOf("cs", "ces", "cze"),
            CollectionsKt.listOf("sk", "slk", "slo"),
            CollectionsKt.listOf("sl", "slv"),
            CollectionsKt.listOf("hu", "hun"),
            CollectionsKt.listOf("bg", "bul"),
            CollectionsKt.listOf("uk", "ukr"),
            CollectionsKt.listOf("mk", "mkd", "mac"),
            CollectionsKt.listOf("hbs", "sh"),
            CollectionsKt.listOf("cnr"),
            CollectionsKt.listOf("da", "dan"),
            CollectionsKt.listOf("no", "nor", "nob", "nno"),
            CollectionsKt.listOf("fi", "fin"),
            CollectionsKt.listOf("zh", "zho", "chi"),
            CollectionsKt.listOf("ja", "jpn"),
            CollectionsKt.listOf("ko", "kor"),
            CollectionsKt.listOf("hi", "hin")
        );

        HashMap aliases = new HashMap<>();
        for (List group : (List<List>) languageGroups) {
            for (String tag : (List<String>) group) {
                // A code listed in two groups would keep the later group's canonical code; the
                // groups here share no code.
                aliases.put(tag, group.get(0));
            }
        }

        languageAliases = aliases;

        variantGroups = MapsKt.mapOf(
            new Pair("bs", CollectionsKt.listOf("bs", "hr", "sr", "hbs", "cnr")),
            new Pair("hr", CollectionsKt.listOf("hr", "bs", "sr", "hbs", "cnr")),
            new Pair("sr", CollectionsKt.listOf("sr", "bs", "hr", "hbs", "cnr")),
            new Pair("cnr", CollectionsKt.listOf("cnr", "sr", "bs", "hr", "hbs")),
            new Pair("hbs", CollectionsKt.listOf("hbs", "bs", "hr", "sr", "cnr"))
        );
    }

    public static String canonicalLanguage(String lang) {
        if (lang == null) {
            return null;
        }
        // Example: " en-US " becomes "en-us", and its first part "en" is the one looked up.
        String lowerCase = StringsKt.trim(lang).toString().toLowerCase(Locale.ROOT);

        // Splitting on either separator means "pt_BR" and "pt-BR" both reduce to "pt"; an input
        // such as "-fr" yields an empty first part and returns null.
        String code = (String) CollectionsKt.firstOrNull(StringsKt.split(lowerCase, new char[]{'-', '_'}, false, 0));
        if (code == null || code.length() == 0) {
            return null;
        }

        // The ISO 639 special codes und, zxx, mis and mul name no concrete language, so they give
        // null like qaa.
        if (!code.equals("und") && !code.equals("zxx") && !code.equals("mis") && !code.equals("mul") && !code.equals("qaa")) {
            // qaa..qtz is the range reserved for local use
            if (code.length() == 3 && code.charAt(0) == 'q' && 'a' <= code.charAt(1) && code.charAt(1) < 'u') {
                return null;
            }

            // A code in no group, such as "xx", gives null.
            return (String) languageAliases.get(code);
        } else {
            return null;
        }
    }

    /**
     * The requested code is looked up exactly as given, so it must already be a canonical
     * lowercase code. Example: requested "hr" with variant "srp" canonicalises to "sr", at index 2
     * of the hr list, giving 2. Requested "en" with variant "eng" gives 0, and variant "de" gives
     * null.
     */
    public static Integer variantRank(String requested, String variant) {
        String variantCanonical = canonicalLanguage(variant);
        if (variantCanonical == null) {
            return null;
        }

        List group = (List) ((Map) variantGroups).get(requested);
        if (group == null) {
            return variantCanonical.equals(requested) ? 0 : null;
        } else {
            int index = group.indexOf(variantCanonical);
            return index >= 0 ? index : null;
        }
    }
}
