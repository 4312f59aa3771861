package app.licence2;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Set;

import state.AppState;
import g2.BodyWriter;
import kotlin.jvm.internal.Intrinsics;
import i.TextHolder;
import j.m_2;
import l2.MatchGroupsHolder;
import l2.MatchHolder;
import l2.StringUtils;
import app.player.PlayerListener;
import tv.playertv.app.MainActivity;
import kotlin.Unit;

/* Shared callback class; the behaviour is chosen by mode. */
public final class Redactor implements BodyWriter, m_2 {
    public final int mode;

    /**
     * The mode is set once here and never changes, so each instance always runs the same branch of
     * apply.
     */
    public Redactor(int i) {
        this.mode = i;
    }

    @Override // j.m_2
    public final void accept(Object obj) {
        ((PlayerListener) obj).getClass();
    }

    @Override // g2.BodyWriter
    public final Object apply(Object obj) {
        // mode is fixed at construction and picks the branch below; any value without its own
        // case, 9 included, falls to default and must be given a Long.
        switch (this.mode) {
            case 0:
                String code = (String) obj;
                AppState appState = MainActivity.appState;
                Intrinsics.checkNotNullParameter(code, "code");
                Log.w("PTShell", code);
                return Unit.INSTANCE;
            case 1:
                String it = (String) obj;
                AppState appState2 = MainActivity.appState;
                Intrinsics.checkNotNullParameter(it, "it");
                Log.w("PTShell", it);
                return Unit.INSTANCE;
            case 2:
                String it2 = (String) obj;
                AppState appState3 = MainActivity.appState;
                Intrinsics.checkNotNullParameter(it2, "it");
                Log.w("PTShell", it2);
                return Unit.INSTANCE;
            case 3:
                String it3 = (String) obj;
                AppState appState4 = MainActivity.appState;
                Intrinsics.checkNotNullParameter(it3, "it");
                Log.w("PTShell", it3);
                return Unit.INSTANCE;
            case 4:
                int intValue = (Integer) obj;
                AppState appState5 = MainActivity.appState;
                // Returns intValue random bytes: 0 gives an empty array, a negative count throws
                // NegativeArraySizeException.
                byte[] bArr = new byte[intValue];
                new SecureRandom().nextBytes(bArr);
                return bArr;
            case 5:
                String it4 = (String) obj;
                AppState appState6 = MainActivity.appState;
                Intrinsics.checkNotNullParameter(it4, "it");
                Log.w("PTShell", it4);
                return Unit.INSTANCE;
            case 6:
                String it5 = (String) obj;
                AppState appState7 = MainActivity.appState;
                Intrinsics.checkNotNullParameter(it5, "it");
                Log.i("PTPair", it5);
                return Unit.INSTANCE;
            case 7:
                Throwable it6 = (Throwable) obj;
                Intrinsics.checkNotNullParameter(it6, "it");
                Throwable cause = it6.getCause();
                // A throwable that is its own cause yields null, so a loop walking causes ends
                // instead of spinning forever.
                if (cause == null || cause == it6) {
                    return null;
                }
                return cause;
            case 8:
                Throwable it7 = (Throwable) obj;
                Intrinsics.checkNotNullParameter(it7, "it");
                String message = it7.getMessage();
                // A missing message becomes "", so callers never receive null.
                return (message == null) ? "" : message;
            case 10:
                TextHolder it8 = (TextHolder) obj;
                Intrinsics.checkNotNullParameter(it8, "it");
                CharSequence charSequence2 = it8.text;
                String text;
                // Null text becomes "" rather than the string "null".
                if (charSequence2 == null || (text = charSequence2.toString()) == null) {
                    return "";
                }
                return text;
            case 11:
                // Masks credentials, query values and the host of a matched URL.
                MatchHolder it9 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it9, "it");
                Set sensitiveKeys = UrlRedactor.sensitiveKeys;
                String value = it9.matcher.group();
                Intrinsics.checkNotNullExpressionValue(value, "group(...)");
                String redacted;
                try {
                    // The scheme and "://" are kept verbatim as the prefix; without them the whole
                    // value is treated as authority plus path.
                    int indexOf = StringUtils.indexOf(value, "://", 0, 6);
                    String substring;
                    if (indexOf >= 0) {
                        indexOf += 3;
                        substring = value.substring(0, indexOf);
                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        value = value.substring(indexOf);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        substring = "";
                    }
                    // Text after '|' is split off first, so any '#' or '?' in it is not taken for
                    // the fragment or query of the URL part.
                    int indexOf2 = StringUtils.indexOf(value, '|', 6);
                    String pipePart;
                    if (indexOf2 >= 0) {
                        String substring3 = value.substring(indexOf2 + 1);
                        Intrinsics.checkNotNullExpressionValue(substring3, "substring(...)");
                        pipePart = "|" + UrlRedactor.redactQuery(substring3);
                        value = value.substring(0, indexOf2);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        pipePart = "";
                    }
                    // The fragment is removed before the query, so a '?' inside the fragment does
                    // not start a query.
                    int indexOf3 = StringUtils.indexOf(value, '#', 6);
                    String fragment;
                    if (indexOf3 >= 0) {
                        fragment = value.substring(indexOf3);
                        Intrinsics.checkNotNullExpressionValue(fragment, "substring(...)");
                        value = value.substring(0, indexOf3);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        fragment = "";
                    }
                    int indexOf4 = StringUtils.indexOf(value, '?', 6);
                    String query;
                    if (indexOf4 >= 0) {
                        String substring4 = value.substring(indexOf4 + 1);
                        Intrinsics.checkNotNullExpressionValue(substring4, "substring(...)");
                        query = "?" + UrlRedactor.redactQuery(substring4);
                        value = value.substring(0, indexOf4);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        query = "";
                    }
                    // The path is split off before the '@' search, so an '@' in the path is never
                    // treated as user info.
                    int indexOf5 = StringUtils.indexOf(value, '/', 6);
                    String path;
                    if (indexOf5 >= 0) {
                        String substring5 = value.substring(0, indexOf5);
                        Intrinsics.checkNotNullExpressionValue(substring5, "substring(...)");
                        path = value.substring(indexOf5);
                        Intrinsics.checkNotNullExpressionValue(path, "substring(...)");
                        value = substring5;
                    } else {
                        path = "";
                    }
                    int indexOf6 = StringUtils.indexOf(value, '@', 0, 6);
                    if (indexOf6 >= 0) {
                        String substring6 = value.substring(0, indexOf6);
                        Intrinsics.checkNotNullExpressionValue(substring6, "substring(...)");
                        // Credentials are replaced whole, keeping only whether a password was
                        // present, e.g. "user:pw@host" becomes "***:***@host" and "user@host"
                        // becomes "***@host".
                        String mask = StringUtils.indexOf(substring6, ':', 6) >= 0 ? "***:***" : "***";
                        String hostAndRest = value.substring(indexOf6);
                        Intrinsics.checkNotNullExpressionValue(hostAndRest, "substring(...)");
                        value = mask.concat(hostAndRest);
                    }
                    redacted = substring + value + (path.length() == 0 ? "" : UrlRedactor.redactPath(path)) + query + fragment + pipePart;
                    Intrinsics.checkNotNullParameter(redacted, "s");
                    // Strings shorter than 17 characters skip the macPattern pass.
                    if (redacted.length() >= 17) {
                        redacted = UrlRedactor.macPattern.d(redacted, new ResponseTransform(1, redacted));
                    }
                } catch (Exception e) {
                    // Any parse failure logs a fixed marker instead of the raw URL; it has no
                    // "://", so it is returned unchanged below.
                    redacted = "[unparseable url]";
                }
                int indexOf7 = StringUtils.indexOf(redacted, "://", 0, 6);
                if (indexOf7 < 0) {
                    return redacted;
                }
                String substring7 = redacted.substring(0, indexOf7 + 3);
                Intrinsics.checkNotNullExpressionValue(substring7, "substring(...)");
                String substring8 = redacted.substring(indexOf7 + 3);
                Intrinsics.checkNotNullExpressionValue(substring8, "substring(...)");
                // The authority ends at the first '/', '?', '#' or '|'; the masks written above
                // contain none of these, so the split still holds after masking.
                int indexOfAny = StringUtils.indexOfAny(substring8, new char[]{'/', '?', '#', '|'}, 0, 6);
                String substring9 = indexOfAny >= 0 ? substring8.substring(0, indexOfAny) : substring8;
                String substring10 = indexOfAny >= 0 ? substring8.substring(indexOfAny) : "";
                String str = "";
                int indexOf8 = StringUtils.indexOf(substring9, '@', 0, 6);
                if (indexOf8 >= 0) {
                    str = substring9.substring(0, indexOf8 + 1);
                    Intrinsics.checkNotNullExpressionValue(str, "substring(...)");
                }
                if (indexOf8 >= 0) {
                    substring9 = substring9.substring(indexOf8 + 1);
                    Intrinsics.checkNotNullExpressionValue(substring9, "substring(...)");
                }
                redacted = substring7 + str + UrlRedactor.hashHostPort(substring9) + substring10;
                return redacted;
            case 12:
                MatchHolder it10 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it10, "it");
                // Keeps the key text in group 1 and replaces the quoted value.
                return ((MatchGroupsHolder) it10.getGroups()).get(1) + "\"***\"";
            case 13:
                MatchHolder it11 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it11, "it");
                Object obj2 = ((MatchGroupsHolder) it11.getGroups()).get(1);
                Object obj3 = ((MatchGroupsHolder) it11.getGroups()).get(2);
                return obj2 + "***" + obj3;
            case 14:
                MatchHolder it12 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it12, "it");
                Object obj4 = ((MatchGroupsHolder) it12.getGroups()).get(1);
                Object obj5 = ((MatchGroupsHolder) it12.getGroups()).get(2);
                return obj4 + "***" + obj5;
            case 15:
                MatchHolder it13 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it13, "it");
                return ((MatchGroupsHolder) it13.getGroups()).get(1) + "[***]";
            case 16:
                MatchHolder it14 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it14, "it");
                return ((MatchGroupsHolder) it14.getGroups()).get(1) + ": ***";
            case 17:
                MatchHolder it15 = (MatchHolder) obj;
                Intrinsics.checkNotNullParameter(it15, "it");
                // Rebuilds the pair as "key":"***" from the key in group 1.
                return "\"" + ((MatchGroupsHolder) it15.getGroups()).get(1) + "\":\"***\"";
            case 18:
                String part = (String) obj;
                Intrinsics.checkNotNullParameter(part, "part");
                int indexOf9 = StringUtils.indexOf(part, '=', 6);
                // A key must be non-empty, so a part such as "=x" or one with no '=' is returned
                // unchanged.
                if (indexOf9 > 0) {
                    Set sensitiveKeys2 = UrlRedactor.sensitiveKeys;
                    String substring11 = part.substring(0, indexOf9);
                    Intrinsics.checkNotNullExpressionValue(substring11, "substring(...)");
                    // Locale.ROOT keeps the lookup from depending on the device locale's case
                    // rules.
                    String lowerCase = substring11.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    if (sensitiveKeys2.contains(lowerCase)) {
                        String substring12 = part.substring(0, indexOf9 + 1);
                        Intrinsics.checkNotNullExpressionValue(substring12, "substring(...)");
                        // The key keeps its original case, e.g. "Token=abc" becomes "Token=***"
                        // when "token" is in sensitiveKeys.
                        part = substring12.concat("***");
                    }
                }
                return part;
            default:
                try {
                    // The argument is a sleep length in milliseconds.
                    Thread.sleep(((Long) obj).longValue());
                } catch (InterruptedException e) {
                    // The checked InterruptedException is rethrown without being wrapped, because
                    // apply declares no checked exceptions.
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
        }
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
