/*
 * Holds one callback object whose constructor argument picks which of several unrelated behaviours
 * apply runs: writing a log line, making random bytes, unwrapping a throwable's cause or message,
 * reading cue text, masking matched URLs, headers, JSON fields and query parts, or sleeping. The
 * redaction modes work with UrlRedactor: mode 11 splits a matched URL into pieces and passes its
 * query, path and host to UrlRedactor helpers, and mode 18 checks one key=value part against
 * UrlRedactor.sensitiveKeys. The caller must pass the argument type that the chosen mode casts to;
 * any other type throws ClassCastException. The mode is fixed at construction, so one instance
 * always behaves the same way.
 */
package app.licence2;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Set;

import kotlin.text.StringsKt;
import state.AppState;
import g2.BodyWriter;
import kotlin.jvm.internal.Intrinsics;
import i.TextHolder;
import j.m_2;
import kotlin.text.MatchResult;
import app.player.PlayerListener;
import tv.playertv.app.MainActivity;
import kotlin.Unit;

/* Shared callback class; the behaviour is chosen by mode. */
public final class Redactor implements BodyWriter, m_2 {
    /**
     * Set once by the constructor and read on every apply call to choose the switch branch.
     */
    public final int mode;

    public Redactor(int mode) {
        this.mode = mode;
    }

    /**
     * Only dereferences its argument, so a null throws NullPointerException and a
     * non-PlayerListener throws ClassCastException; nothing else happens.
     */
    @Override // j.m_2
    public final void accept(Object obj) {
        ((PlayerListener) obj).getClass();
    }

    @Override // g2.BodyWriter
    public final Object apply(Object obj) {
        // Modes with no case of their own, such as 9 or anything above 18, fall to the default
        // branch and are treated as a sleep duration.
        switch (this.mode) {
            // Modes 0, 1, 2, 3 and 5 are identical: each logs the string at warning level under
            // the same tag and returns Unit.
            case 0:
                String code = (String) obj;
                Intrinsics.checkNotNullParameter(code, "code");
                Log.w("PTShell", code);
                return Unit.INSTANCE;
            case 1:
                String bridgeLine = (String) obj;
                Intrinsics.checkNotNullParameter(bridgeLine, "it");
                Log.w("PTShell", bridgeLine);
                return Unit.INSTANCE;
            case 2:
                String storeLine = (String) obj;
                Intrinsics.checkNotNullParameter(storeLine, "it");
                Log.w("PTShell", storeLine);
                return Unit.INSTANCE;
            case 3:
                String httpLine = (String) obj;
                Intrinsics.checkNotNullParameter(httpLine, "it");
                Log.w("PTShell", httpLine);
                return Unit.INSTANCE;
            case 4:
                // Unboxing throws NullPointerException on null, and a negative count throws
                // NegativeArraySizeException; a count of zero yields an empty array.
                int intValue = (Integer) obj;
                AppState appState5 = MainActivity.appState;
                byte[] bArr = new byte[intValue];
                new SecureRandom().nextBytes(bArr);
                return bArr;
            case 5:
                String managerLine = (String) obj;
                Intrinsics.checkNotNullParameter(managerLine, "it");
                Log.w("PTShell", managerLine);
                return Unit.INSTANCE;
            case 6:
                String pairingLine = (String) obj;
                Intrinsics.checkNotNullParameter(pairingLine, "it");
                Log.i("PTPair", pairingLine);
                return Unit.INSTANCE;
            case 7:
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(error, "it");
                Throwable cause = error.getCause();
                // A throwable that names itself as its cause would otherwise be returned
                // unchanged, so both a missing and a self-referential cause give null.
                if (cause == null || cause == error) {
                    return null;
                }
                return cause;
            case 8:
                Throwable failure = (Throwable) obj;
                Intrinsics.checkNotNullParameter(failure, "it");
                String message = failure.getMessage();
                // Maps a null message to an empty string, so callers always get a non-null String.
                return (message == null) ? "" : message;
            case 10:
                TextHolder cue = (TextHolder) obj;
                Intrinsics.checkNotNullParameter(cue, "it");
                CharSequence cueText = cue.text;
                String text;
                // Both a null text and a null toString result give an empty string.
                if (cueText == null || (text = cueText.toString()) == null) {
                    return "";
                }
                return text;
            case 11:
                // Masks credentials, query values and the host of a matched URL.
                MatchResult urlMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(urlMatch, "it");
                String value = urlMatch.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "group(...)");
                String redacted;
                try {
                    // The URL is peeled from the outside in: scheme, then everything after the
                    // first '|', then fragment, then query, then path, leaving only the authority.
                    // Fragment comes off before query, so a '?' inside the fragment is not taken
                    // as a query, and the query comes off before the path search, so a '/' in a
                    // query value does not split the path.
                    int schemeEnd = StringsKt.indexOf(value, "://", 0, false);
                    String schemePrefix;
                    if (schemeEnd >= 0) {
                        schemeEnd += 3;
                        schemePrefix = value.substring(0, schemeEnd);
                        Intrinsics.checkNotNullExpressionValue(schemePrefix, "substring(...)");
                        value = value.substring(schemeEnd);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        schemePrefix = "";
                    }
                    // Everything after the first pipe, including any '#' or '?', is passed whole
                    // to redactQuery and added back last.
                    int pipeIndex = StringsKt.indexOf(value, '|', 0, false);
                    String pipePart;
                    if (pipeIndex >= 0) {
                        String afterPipe = value.substring(pipeIndex + 1);
                        Intrinsics.checkNotNullExpressionValue(afterPipe, "substring(...)");
                        pipePart = "|" + UrlRedactor.redactQuery(afterPipe);
                        value = value.substring(0, pipeIndex);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        pipePart = "";
                    }
                    int hashIndex = StringsKt.indexOf(value, '#', 0, false);
                    String fragment;
                    if (hashIndex >= 0) {
                        fragment = value.substring(hashIndex);
                        Intrinsics.checkNotNullExpressionValue(fragment, "substring(...)");
                        value = value.substring(0, hashIndex);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        fragment = "";
                    }
                    int queryIndex = StringsKt.indexOf(value, '?', 0, false);
                    String query;
                    if (queryIndex >= 0) {
                        String queryText = value.substring(queryIndex + 1);
                        Intrinsics.checkNotNullExpressionValue(queryText, "substring(...)");
                        query = "?" + UrlRedactor.redactQuery(queryText);
                        value = value.substring(0, queryIndex);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    } else {
                        query = "";
                    }
                    int slashIndex = StringsKt.indexOf(value, '/', 0, false);
                    String path;
                    if (slashIndex >= 0) {
                        String authority = value.substring(0, slashIndex);
                        Intrinsics.checkNotNullExpressionValue(authority, "substring(...)");
                        path = value.substring(slashIndex);
                        Intrinsics.checkNotNullExpressionValue(path, "substring(...)");
                        value = authority;
                    } else {
                        path = "";
                    }
                    // Uses the last '@', so user info that itself contains '@' is masked in full.
                    // For example, user:pw@host:80 has a ':' before the '@' and becomes
                    // ***:***@host:80, while a@b@host becomes ***@host.
                    int atIndex = StringsKt.lastIndexOf(value, '@', StringsKt.getLastIndex(value), false);
                    if (atIndex >= 0) {
                        String userInfo = value.substring(0, atIndex);
                        Intrinsics.checkNotNullExpressionValue(userInfo, "substring(...)");
                        String mask = StringsKt.indexOf(userInfo, ':', 0, false) >= 0 ? "***:***" : "***";
                        String hostAndRest = value.substring(atIndex);
                        Intrinsics.checkNotNullExpressionValue(hostAndRest, "substring(...)");
                        value = mask.concat(hostAndRest);
                    }
                    redacted = schemePrefix + value + (path.length() == 0 ? "" : UrlRedactor.redactPath(path)) + query + fragment + pipePart;
                    Intrinsics.checkNotNullParameter(redacted, "s");
                    // Results shorter than 17 characters skip the macPattern replacement.
                    if (redacted.length() >= 17) {
                        redacted = UrlRedactor.macPattern.replace(redacted, new ResponseTransform(1, redacted));
                    }
                } catch (Exception e) {
                    redacted = "[unparseable url]";
                }
                // This second pass runs on the result of the first. A text with no "://", such as
                // the placeholder or a scheme-less match, is returned as is.
                int authorityStart = StringsKt.indexOf(redacted, "://", 0, false);
                if (authorityStart < 0) {
                    return redacted;
                }
                String schemePart = redacted.substring(0, authorityStart + 3);
                Intrinsics.checkNotNullExpressionValue(schemePart, "substring(...)");
                String afterScheme = redacted.substring(authorityStart + 3);
                Intrinsics.checkNotNullExpressionValue(afterScheme, "substring(...)");
                // The authority ends at the first '/', '?', '#' or '|'. In the example above,
                // afterScheme ***:***@host:80/... gives hostPort ***:***@host:80 and a tail that
                // starts at the '/'.
                int authorityEnd = StringsKt.indexOfAny(afterScheme, new char[]{'/', '?', '#', '|'}, 0, false);
                String hostPort = authorityEnd >= 0 ? afterScheme.substring(0, authorityEnd) : afterScheme;
                String tail = authorityEnd >= 0 ? afterScheme.substring(authorityEnd) : "";
                String userPart = "";
                // Any masked user info up to and including the last '@' is kept as it is, so only
                // host:80 reaches hashHostPort.
                int userEnd = StringsKt.lastIndexOf(hostPort, '@', StringsKt.getLastIndex(hostPort), false);
                if (userEnd >= 0) {
                    userPart = hostPort.substring(0, userEnd + 1);
                    Intrinsics.checkNotNullExpressionValue(userPart, "substring(...)");
                }
                if (userEnd >= 0) {
                    hostPort = hostPort.substring(userEnd + 1);
                    Intrinsics.checkNotNullExpressionValue(hostPort, "substring(...)");
                }
                redacted = schemePart + userPart + UrlRedactor.hashHostPort(hostPort) + tail;
                return redacted;
            case 12:
                MatchResult resolveMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(resolveMatch, "it");
                // Keeps capture group 1 and replaces the rest of the match with a quoted "***".
                return resolveMatch.getGroupValues().get(1) + "\"***\"";
            case 13:
                MatchResult hostnameMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(hostnameMatch, "it");
                Object hostnamePrefix = hostnameMatch.getGroupValues().get(1);
                Object hostnameSuffix = hostnameMatch.getGroupValues().get(2);
                // Keeps groups 1 and 2 and replaces only the text between them with "***".
                return hostnamePrefix + "***" + hostnameSuffix;
            case 14:
                MatchResult certMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(certMatch, "it");
                Object certPrefix = certMatch.getGroupValues().get(1);
                Object certSuffix = certMatch.getGroupValues().get(2);
                // Same shape as mode 13: the text between groups 1 and 2 becomes "***".
                return certPrefix + "***" + certSuffix;
            case 15:
                MatchResult altNamesMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(altNamesMatch, "it");
                // Keeps group 1 and replaces the rest of the match with "[***]".
                return altNamesMatch.getGroupValues().get(1) + "[***]";
            case 16:
                MatchResult headerMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(headerMatch, "it");
                // Keeps the header name from group 1 and replaces its value with "***".
                return headerMatch.getGroupValues().get(1) + ": ***";
            case 17:
                MatchResult jsonMatch = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(jsonMatch, "it");
                // Rebuilds the pair as "key":"***" with no space, whatever spacing the original
                // match had.
                return "\"" + jsonMatch.getGroupValues().get(1) + "\":\"***\"";
            case 18:
                String part = (String) obj;
                Intrinsics.checkNotNullParameter(part, "part");
                int equalsIndex = StringsKt.indexOf(part, '=', 0, false);
                // Only the first '=' splits the part, so a=b=c has key a. A part with no '=' or
                // with an empty key (=abc) is returned unchanged.
                if (equalsIndex > 0) {
                    Set sensitiveKeys = UrlRedactor.sensitiveKeys;
                    String key = part.substring(0, equalsIndex);
                    Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
                    // The key is lowercased with Locale.ROOT before the lookup, so Token=abc
                    // becomes Token=*** when "token" is in sensitiveKeys; the original key case is
                    // kept in the output.
                    String lowerKey = key.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerKey, "toLowerCase(...)");
                    if (sensitiveKeys.contains(lowerKey)) {
                        String keyAndEquals = part.substring(0, equalsIndex + 1);
                        Intrinsics.checkNotNullExpressionValue(keyAndEquals, "substring(...)");
                        part = keyAndEquals.concat("***");
                    }
                }
                return part;
            default:
                try {
                    // Sleeps for the argument in milliseconds; a null argument throws
                    // NullPointerException on unboxing.
                    Thread.sleep(((Long) obj).longValue());
                } catch (InterruptedException e) {
                    // The InterruptedException is rethrown as it is, not wrapped, even though
                    // apply declares no checked exceptions. Thread.sleep has already cleared the
                    // thread's interrupt status when it throws.
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
        }
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
