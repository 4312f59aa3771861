package app.licence2;

import a2.f_2;
import a2.g_2;
import a2.h_2;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import l2.e_2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Maps two- and three-letter language codes to one canonical code, and ranks related language
 * variants against a requested code.
 */
public abstract class LanguageTags {
    public static final Object variantGroups;
    public static final HashMap languageAliases;

    static {
        // Each group lists the accepted codes of one language; the first entry is the canonical code
        List languageGroups = f_2.Z(
            f_2.Z("en", "eng"),
            f_2.Z("it", "ita"),
            f_2.Z("de", "deu", "ger"),
            f_2.Z("fr", "fra", "fre"),
            f_2.Z("es", "spa"),
            f_2.Z("bs", "bos"),
            f_2.Z("hr", "hrv"),
            f_2.Z("sr", "srp"),
            f_2.Z("sq", "sqi", "alb"),
            f_2.Z("tr", "tur"),
            f_2.Z("ru", "rus"),
            f_2.Z("pt", "por"),
            f_2.Z("nl", "nld", "dut"),
            f_2.Z("pl", "pol"),
            f_2.Z("ro", "ron", "rum"),
            f_2.Z("el", "ell", "gre"),
            f_2.Z("ar", "ara"),
            f_2.Z("sv", "swe"),
            f_2.Z("cs", "ces", "cze"),
            f_2.Z("sk", "slk", "slo"),
            f_2.Z("sl", "slv"),
            f_2.Z("hu", "hun"),
            f_2.Z("bg", "bul"),
            f_2.Z("uk", "ukr"),
            f_2.Z("mk", "mkd", "mac"),
            f_2.Z("hbs", "sh"),
            h_2.q("cnr"),
            f_2.Z("da", "dan"),
            f_2.Z("no", "nor", "nob", "nno"),
            f_2.Z("fi", "fin"),
            f_2.Z("zh", "zho", "chi"),
            f_2.Z("ja", "jpn"),
            f_2.Z("ko", "kor"),
            f_2.Z("hi", "hin")
        );

        // Each code, including the canonical one, maps to its group's first entry; if a code sat
        // in two groups, the later put would win.
        HashMap aliases = new HashMap<>();
        for (List group : (List<List>) languageGroups) {
            for (String tag : (List<String>) group) {
                aliases.put(tag, group.get(0));
            }
        }

        languageAliases = aliases;

        // Keys are canonical codes and each list starts with its key, so an exact match ranks 0
        // and related languages rank by list position.
        variantGroups = MapsKt.mapOf(
            new Pair("bs", f_2.Z("bs", "hr", "sr", "hbs", "cnr")),
            new Pair("hr", f_2.Z("hr", "bs", "sr", "hbs", "cnr")),
            new Pair("sr", f_2.Z("sr", "bs", "hr", "hbs", "cnr")),
            new Pair("cnr", f_2.Z("cnr", "sr", "bs", "hr", "hbs")),
            new Pair("hbs", f_2.Z("hbs", "bs", "hr", "sr", "cnr"))
        );
    }

    /**
     * Lower-cased with Locale.ROOT so the result does not depend on the device locale. Returns
     * null for null or empty input, und, zxx, mis, mul, the q range and any unlisted code.
     */
    public static String canonicalLanguage(String lang) {
        if (lang == null) {
            return null;
        }
        String lowerCase = e_2.y0(lang).toString().toLowerCase(Locale.ROOT);

        String code = (String) g_2.G(e_2.s0(lowerCase, new char[]{'-', '_'}));
        if (code == null || code.length() == 0) {
            return null;
        }

        if (!code.equals("und") && !code.equals("zxx") && !code.equals("mis") && !code.equals("mul") && !code.equals("qaa")) {
            // qaa..qtz is the range reserved for local use
            if (code.length() == 3 && code.charAt(0) == 'q' && 'a' <= code.charAt(1) && code.charAt(1) < 'u') {
                return null;
            }

            return (String) languageAliases.get(code);
        } else {
            return null;
        }
    }

    /**
     * requested must already be canonical, since it is used directly as a key. Example: requested
     * "sr" and variant "hrv" give "hr", rank 2; an unrelated variant gives null.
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
