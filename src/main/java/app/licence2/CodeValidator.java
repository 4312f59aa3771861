package app.licence2;

import java.util.ArrayList;
import java.util.Collection;

/** Checks for the fields of a signed message notice. */
public abstract class CodeValidator {
    /** Message codes the status passes on to the page. */
    public static final Collection<String> codes = a2.h_2.y(new String[]{"UPDATE"});

    /** Message text: 1 to 1000 characters, none a control character. */
    public static boolean isValidText(String text) {
        if (text.length() == 0 || text.length() > 1000) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < 32 || text.charAt(i) == 127) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidCode(String code) {
        return LicenseManager.codePattern.b(code);
    }

    public static boolean isValidVersion(String version) {
        return LicenseManager.versionPattern.b(version) && parseVersion(version) != null;
    }

    /** "1.10.2" gives [1, 10, 2]; null unless every dot-separated part is 1 to 9 digits. */
    public static ArrayList<Number> parseVersion(String version) {
        ArrayList<Number> parts = new ArrayList<>();
        for (String part : version.split("\\.", -1)) {
            if (!part.matches("[0-9]{1,9}")) {
                return null;
            }
            parts.add(Long.parseLong(part));
        }
        return parts;
    }
}
