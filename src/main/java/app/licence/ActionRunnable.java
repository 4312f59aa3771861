/*
 * Runs one small action chosen by an integer kind on whatever thread or executor it is handed to.
 * The actions cover licence start-up, a local HTTP listener, file import for pairing, network-type
 * detection, wake-lock release, playback-state updates and media event forwarding. Callers pass
 * two untyped operands whose meaning depends on kind, and several branches build and post further
 * ActionRunnables: the accept loop (11) hands each socket to kind 12, routing (28) posts kind 29,
 * file import (13) may post kind 17, and kind 7 starts kind 8 on a new thread. Licence start-up
 * (14) validates the bundled trust list through parseTrust and stores the resulting bridge on the
 * activity, which kind 15 later reads. Any throwable that leaves a branch is rethrown unchanged
 * through sneakyThrow.
 */
package app.licence;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.licence.f_2;
import app.licence.p0_2;

import g.e1_2;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import n.f1_2;
import n.k1_2;

import app.licence2.HttpServer;
import app.licence2.PairingSession;
import app.licence2.RequestHandler;
import app.licence2.ActivityBridge;
import app.licence2.LicenseManager;
import app.licence2.VideoSizeSource;
import app.licence2.LicenseHttpClient;
import app.licence2.Redactor;
import app.licence2.PinnedKey;
import app.licence2.LicenceAction;
import app.licence2.ServiceSets;
import app.licence2.LicenceBridge;
import app.licence2.LicenceStore;
import app.licence2.TokenVerifier;
import app.licence2.PluginManifest;
import app.licence2.TaskAdapter;
import app.licence2.FileStorage;
import app.licence2.FileDoneNotifier;
import app.licence2.Command;
import app.licence2.NetworkUtils;
import app.licence2.KeyValue;
import app.licence2.TimeSource;
import app.licence2.DiskCache;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.playertv.app.MainActivity;

/** Runs one of several queued actions, selected by {@code kind}. */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; 29 and any value without its own case fall into the audio-routing
     * default branch, which casts arg1 and arg2 the way that branch expects.
     */
    public final int kind;
    /**
     * First operand, whose type is fixed by kind, for example the MainActivity for 13 to 16 or the
     * HttpServer for 11 and 12; run casts it without any check.
     */
    public final Object arg1;
    /**
     * Second operand, cast per kind in the same way: the ExecutorService for 14, the ServerSocket
     * for 11, the accepted Socket for 12, the content Uri for 13.
     */
    public final Object arg2;

    /**
     * Takes kind last, after both operands, even though the fields declare it first; every call
     * site in run keeps this argument order.
     */
    public ActionRunnable(Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Reads the asset licence/trust.json and validates it with parseTrust. When it passes, builds
     * the licence stack (store, HTTP client, manager, bridge) and starts it; arg1 must be the
     * MainActivity and arg2 the ExecutorService handed to the bridge.
     */
    private final void loadTrustList() {
        MainActivity mainActivity = (MainActivity) this.arg1;
        ExecutorService executorService = (ExecutorService) this.arg2;
        String trustJson = null;
        try {
            // Any failure to open or read the asset is swallowed by the outer catch and leaves
            // trustJson null, which is then handled exactly like a trust list that fails
            // validation.
            InputStream inputStreamOpen = mainActivity.getAssets().open("licence/trust.json");
            String text;
            try {
                byte[] bytes = a2.h_2.u(inputStreamOpen);
                Charset charset = l2.a_2.a;
                text = new String(bytes, charset);
            } catch (Throwable th) {
                // On a read error the stream and the error go to h.j_2.v before rethrowing, so the
                // plain close below is skipped on this path and the outer catch discards the
                // error.
                h.j_2.v(inputStreamOpen, th);
                throw th;
            }
            inputStreamOpen.close();
            trustJson = text;
        } catch (Exception e) {
        }
        LicenceBridge licenceBridge = null;
        // A null e field in the parse result is handled as failure, the same way as an unreadable
        // file, so both reach the warning branch.
        PluginManifest pluginManifest = trustJson == null ? null : (PluginManifest) parseTrust(trustJson).e;
        if (pluginManifest == null) {
            Log.w("PTShell", "LIC_TRUST_BAD");
            // Marks the activity as having an unreadable trust list; licenceBridge stays null, so
            // licenceCheck is cleared below and later kind 15 requests are dropped.
            mainActivity.licenceUnreadable = true;
        } else {
            File noBackupFilesDir = mainActivity.getNoBackupFilesDir();
            // Licence state is kept in two files, a.dat and b.dat, under the no-backup directory,
            // which Android leaves out of automatic backup.
            File licenceDir = new File(noBackupFilesDir, "licence");
            a1.k_2 primaryFile = new a1.k_2(new File(licenceDir, "a.dat"));
            a1.k_2 secondaryFile = new a1.k_2(new File(licenceDir, "b.dat"));
            LicenceStore licenceStore = new LicenceStore(primaryFile, secondaryFile, new VideoSizeSource(mainActivity, 5), new Redactor(2), new VideoSizeSource(mainActivity, 8));
            LicenseHttpClient licenseHttpClient = new LicenseHttpClient(new Redactor(3));
            String model = Build.MODEL;
            // Build.MODEL is replaced by an empty string when null, so the device descriptor never
            // carries null.
            KeyValue device = new KeyValue(model != null ? model : "", NetworkUtils.PLATFORM);
            LicenseManager licenseManager = new LicenseManager(pluginManifest, licenceStore, licenseHttpClient, device, new TimeSource(4), new Redactor(4), new VideoSizeSource(mainActivity, 9), new Redactor(5), new TimeSource(5));
            licenceBridge = new LicenceBridge(licenseManager, executorService, new ActivityBridge(mainActivity, 6), new VideoSizeSource(mainActivity, 6), new Redactor(1), new VideoSizeSource(mainActivity, 7), new TimeSource(3), mainActivity.displayState);
        }
        // Assigned on both paths, so a failed load also clears any earlier bridge; the first job
        // is posted only after the activity already holds the bridge.
        mainActivity.licenceCheck = licenceBridge;
        if (licenceBridge != null) {
            licenceBridge.postToWorker(new LicenceAction(licenceBridge, 1));
        }
    }

    /** Validates the bundled trust list; the result holds the manifest, or null with an error code. */
    private static r1.i_2 parseTrust(String trustJson) {
        // Each check returns at its first failure, so only one error code is ever reported.
        // TRUST_TEST_KEY is the only code besides TRUST_FORMAT, and a manifest is built only after
        // every field and every key has passed.
        JSONObject object;
        try {
            object = new JSONObject(trustJson);
        } catch (Exception e) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        // deviceSalt is required and must be a JSON string of 8 to 64 characters; a number or a
        // missing key fails because opt then yields no String.
        Object saltValue = object.opt("deviceSalt");
        String deviceSalt = saltValue instanceof String ? (String) saltValue : null;
        if (deviceSalt == null || deviceSalt.length() < 8 || deviceSalt.length() > 64) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        // deviceSaltIsPlaceholder is required, but only its type is checked; this method never
        // reads its value.
        if (!(object.opt("deviceSaltIsPlaceholder") instanceof Boolean)) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        // provisionalTrialDays must be a whole number from 1 to 30: 7 and 7.0 pass, 7.5 fails the
        // floor test, 0 and 31 fail the range, and NaN or infinity are rejected before the floor
        // comparison.
        Object trialValue = object.opt("provisionalTrialDays");
        Double trialDays = trialValue instanceof Number ? Double.valueOf(((Number) trialValue).doubleValue()) : null;
        if (trialDays == null || Double.isNaN(trialDays.doubleValue()) || Double.isInfinite(trialDays.doubleValue())
                || trialDays.doubleValue() != Math.floor(trialDays.doubleValue())
                || trialDays.doubleValue() < 1.0 || trialDays.doubleValue() > 30.0) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        // The cast cannot overflow because the double is already limited to 1 to 30; the integer
        // range is then checked again on the cast value.
        int trialDayCount = (int) trialDays.doubleValue();
        if (trialDayCount < 1 || trialDayCount > 30) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        // servers is optional, and the list stays empty when it is absent. When present it must be
        // an array of at most 4 distinct strings, each accepted by NetworkUtils.isValidServer; the
        // same entry listed twice fails through contains.
        ArrayList<String> servers = new ArrayList<>();
        if (object.has("servers")) {
            Object serversValue = object.opt("servers");
            JSONArray serverArray = serversValue instanceof JSONArray ? (JSONArray) serversValue : null;
            if (serverArray == null || serverArray.length() > 4) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            int length = serverArray.length();
            for (int i = 0; i < length; i++) {
                Object serverValue = serverArray.opt(i);
                String server = serverValue instanceof String ? (String) serverValue : null;
                if (server == null) {
                    return new r1.i_2(null, "TRUST_FORMAT");
                }
                if (!NetworkUtils.isValidServer(server) || servers.contains(server)) {
                    return new r1.i_2(null, "TRUST_FORMAT");
                }
                servers.add(server);
            }
        }
        // serversArePlaceholder, like packageNameIsPlaceholder and accountsAreConfirmed below, is
        // optional but must be a JSON boolean if present; its value is not used here.
        if (object.has("serversArePlaceholder") && !(object.opt("serversArePlaceholder") instanceof Boolean)) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        String packageName;
        // An absent packageName becomes the empty string, and an empty name, absent or given,
        // skips the length and pattern checks. A non-empty name must be at most 80 characters and
        // pass PluginManifest.NAME_PATTERN.b.
        if (object.has("packageName")) {
            Object packageValue = object.opt("packageName");
            packageName = packageValue instanceof String ? (String) packageValue : null;
            if (packageName == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
        } else {
            packageName = "";
        }
        if (packageName.length() > 0 && (packageName.length() > 80 || !PluginManifest.NAME_PATTERN.b(packageName))) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        if (object.has("packageNameIsPlaceholder") && !(object.opt("packageNameIsPlaceholder") instanceof Boolean)) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        String xAccount;
        String telegramAccount;
        // accounts is optional, and without it both handles are empty. With it, x may be absent
        // (giving the empty string), but telegram must be present as a string, because opt returns
        // null for a missing key.
        if (object.has("accounts")) {
            Object accountsValue = object.opt("accounts");
            JSONObject accounts = accountsValue instanceof JSONObject ? (JSONObject) accountsValue : null;
            if (accounts == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            if (accounts.has("x")) {
                Object xValue = accounts.opt("x");
                xAccount = xValue instanceof String ? (String) xValue : null;
                if (xAccount == null) {
                    return new r1.i_2(null, "TRUST_FORMAT");
                }
            } else {
                xAccount = "";
            }
            Object telegramValue = accounts.opt("telegram");
            telegramAccount = telegramValue instanceof String ? (String) telegramValue : null;
            if (telegramAccount == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            // Precedence groups this as (x non-empty and x fails) or telegram fails, so an empty x
            // is never pattern-checked while telegram always is.
            if (xAccount.length() > 0 && !PluginManifest.HANDLE_PATTERN.b(xAccount) || !PluginManifest.HANDLE_PATTERN.b(telegramAccount)) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
        } else {
            xAccount = "";
            telegramAccount = "";
        }
        String ownerDecisionDate;
        // singleServerByOwnerDecision defaults to the empty string when absent; when present it
        // must be a string and then pass the date check below.
        if (object.has("singleServerByOwnerDecision")) {
            Object dateValue = object.opt("singleServerByOwnerDecision");
            ownerDecisionDate = dateValue instanceof String ? (String) dateValue : null;
            if (ownerDecisionDate == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
        } else {
            ownerDecisionDate = "";
        }
        if (object.has("singleServerByOwnerDecision")) {
            // Must be a real calendar date in the form yyyy-MM-dd
            Pattern pattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
            if (!pattern.matcher(ownerDecisionDate).matches()) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            // The regex allows only ASCII digits at these fixed offsets, so parseInt cannot throw
            // here.
            int year = Integer.parseInt(ownerDecisionDate.substring(0, 4));
            int month = Integer.parseInt(ownerDecisionDate.substring(5, 7));
            int day = Integer.parseInt(ownerDecisionDate.substring(8, 10));
            // Gregorian leap rule: 2024 and 2000 are leap years but 1900 is not, so 2024-02-29
            // passes and 2023-02-29 fails against 28 days. Month 00 or 13 fails the range test
            // before the table is indexed.
            boolean leapYear = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
            int[] daysInMonth = {31, leapYear ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            if (month < 1 || month >= 13 || day < 1 || day > daysInMonth[month - 1]) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
        }
        if (object.has("accountsAreConfirmed") && !(object.opt("accountsAreConfirmed") instanceof Boolean)) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        // keys is required and may hold at most 8 entries; an empty array passes and yields a
        // manifest with no keys.
        Object keysValue = object.opt("keys");
        JSONArray keyArray = keysValue instanceof JSONArray ? (JSONArray) keysValue : null;
        if (keyArray == null || keyArray.length() > 8) {
            return new r1.i_2(null, "TRUST_FORMAT");
        }
        ArrayList<PinnedKey> keys = new ArrayList<>();
        // Holds one fingerprint per decoded key, so the same key material listed under two
        // different kids is rejected.
        HashSet<Object> fingerprints = new HashSet<>();
        int length = keyArray.length();
        for (int i = 0; i < length; i++) {
            Object entryValue = keyArray.opt(i);
            JSONObject entry = entryValue instanceof JSONObject ? (JSONObject) entryValue : null;
            if (entry == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            Object kidValue = entry.opt("kid");
            String kid = kidValue instanceof String ? (String) kidValue : null;
            // kid must pass TokenVerifier.isSafeToken with the limit 24 before it is used for
            // anything else.
            if (kid == null || !TokenVerifier.isSafeToken(24, kid)) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            // Upper-casing with Locale.ROOT avoids locale-specific case mappings; a kid that
            // l2.m_2.f0 flags against TEST gets the separate code TRUST_TEST_KEY.
            String upperKid = kid.toUpperCase(Locale.ROOT);
            if (l2.m_2.f0(upperKid, "TEST", false)) {
                return new r1.i_2(null, "TRUST_TEST_KEY");
            }
            // Only ES256 is accepted; calling equals on the literal also rejects a missing or
            // non-string alg without a null check.
            if (!"ES256".equals(entry.opt("alg"))) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            String role;
            // A missing role defaults to licence, and any role, the default included, must be
            // listed in ServiceSets.allServices.
            if (entry.has("role")) {
                Object roleValue = entry.opt("role");
                role = roleValue instanceof String ? (String) roleValue : null;
                if (role == null) {
                    return new r1.i_2(null, "TRUST_FORMAT");
                }
            } else {
                role = "licence";
            }
            if (!ServiceSets.allServices.contains(role)) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            // Rejects a kid already used by an earlier entry; the comparison is by exact string,
            // so two kids that differ only in case both pass this check.
            for (PinnedKey existing : keys) {
                if (existing.host.equals(kid)) {
                    return new r1.i_2(null, "TRUST_FORMAT");
                }
            }
            Object spkiValue = entry.opt("spki");
            String spki = spkiValue instanceof String ? (String) spkiValue : null;
            if (spki == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            byte[] spkiBytes = NetworkUtils.decodeBase64(spki);
            if (spkiBytes == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            // HashSet.add returns false for a repeated fingerprint, and that fails the whole list.
            if (!fingerprints.add(NetworkUtils.fingerprint(spkiBytes))) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            byte[] keyBytes = NetworkUtils.decodeBase64(spki);
            PublicKey key = null;
            // Only a 91-byte encoding is considered: a 26-byte fixed header compared with
            // TokenVerifier.spkiHeader, a marker byte at index 26, then 64 bytes of point data.
            // Any other length leaves key null.
            if (keyBytes != null && keyBytes.length == 91) {
                boolean prefixMatches = true;
                for (int j = 0; j < 26; j++) {
                    if ((keyBytes[j] & 0xff) != TokenVerifier.spkiHeader[j]) {
                        prefixMatches = false;
                        break;
                    }
                }
                // Uncompressed point: 0x04 followed by the x and y coordinates
                if (prefixMatches && keyBytes[26] == 4) {
                    // The offsets 27 to 59 and 59 to 91 split the 64 point bytes into two 32-byte
                    // halves; signum 1 reads each half as an unsigned magnitude, so a leading byte
                    // of 0x80 or above cannot make a coordinate negative.
                    BigInteger x = new BigInteger(1, a2.f_2.b0(keyBytes, 27, 59));
                    BigInteger y = new BigInteger(1, a2.f_2.b0(keyBytes, 59, 91));
                    BigInteger p = TokenVerifier.curvePrime;
                    // Coordinates at or above the field prime are rejected before the curve test,
                    // so a value that is merely congruent to a valid coordinate cannot pass.
                    if (x.compareTo(p) < 0 && y.compareTo(p) < 0) {
                        // The point must satisfy y^2 = x^3 - 3x + b (mod p)
                        BigInteger rightSide = x.multiply(x).mod(p)
                                .multiply(x)
                                .subtract(x.multiply(BigInteger.valueOf(3L)))
                                .add(TokenVerifier.curveB).mod(p);
                        // BigInteger.mod always returns a value from 0 to p-1, so subtracting 3x
                        // may go negative in between and still compare correctly after the final
                        // mod.
                        if (y.multiply(y).mod(p).equals(rightSide)) {
                            try {
                                // generatePublic may still throw after the curve check; that is
                                // swallowed and leaves key null, which fails the list.
                                key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(keyBytes));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            if (key == null) {
                return new r1.i_2(null, "TRUST_FORMAT");
            }
            keys.add(new PinnedKey(kid, key, role));
        }
        // Reached only when every check has passed; the manifest is paired with the code ok.
        PluginManifest manifest = new PluginManifest(deviceSalt, trialDayCount, servers, packageName, keys, xAccount, telegramAccount, ownerDecisionDate);
        return new r1.i_2(manifest, "ok");
    }

    /**
     * Dispatches on kind and casts the operands without checks, so a mismatched pair throws
     * ClassCastException, which the outer catch rethrows unchanged.
     */
    @Override
    public final void run() {
        try {
            switch (this.kind) {
                // Passes arg2 to h_3.a, reached through the g_3 field of arg1; this branch does
                // nothing else.
                case 0:
                    ((f_2) ((a1.k_2) this.arg1).g_3).h_3.a((e1_2) this.arg2);
                    break;
                // Kinds 1 and 24 have the same shape: the event goes to a1.k_2.E along with field
                // G here, or field F in kind 24.
                case 1:
                    p0_2 dispatcher = (p0_2) this.arg1;
                    n.b_2 disabledEvent = (n.b_2) this.arg2;
                    n.y_2 listenerHolder = dispatcher.b;
                    a1.k_2.E(listenerHolder.a.G, disabledEvent);
                    break;
                // Wraps the size in n.w and hands it to n_3.e with the tag 25, which is separate
                // from this class's own kind 25.
                case 2:
                    p0_2 dispatcher2 = (p0_2) this.arg1;
                    e1_2 size = (e1_2) this.arg2;
                    n.y_2 listenerHolder2 = dispatcher2.b;
                    listenerHolder2.a.n_3.e(25, new n.w(size));
                    break;
                case 3:
                    Context context = (Context) this.arg1;
                    j.f_2 callback = (j.f_2) this.arg2;
                    // The AudioManager is stored in the static field before callback.c runs, so
                    // the callback already sees it set.
                    h.j_2.a = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    callback.c();
                    break;
                case 4:
                    j.c_2 state = (j.c_2) this.arg1;
                    // Applies the function in arg2 to the current value and stores the result
                    // before the notification is built from it.
                    Object updated = state.f = ((n.t_2) this.arg2).apply(state.f);
                    j.b_2 notification = new j.b_2(state, updated, 1);
                    j.g0_2 handler = (j.g0_2) state.c;
                    // Posting is skipped once the handler's looper thread has died; the new value
                    // stays stored, but no notification is sent.
                    if (handler.a.getLooper().getThread().isAlive()) {
                        handler.c(notification);
                    }
                    break;
                case 5:
                    j.u_2 monitor = (j.u_2) this.arg1;
                    Context context2 = (Context) this.arg2;
                    // Registers a j.t_2 built around the monitor for the CONNECTIVITY_ACTION
                    // broadcast.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context2.registerReceiver(new j.t_2(0, monitor), intentFilter);
                    break;
                case 6:
                    // Turns the active network into the code passed to monitor2.c: 0 when the
                    // service is missing, access is denied, or NR runs on an older release; 1
                    // disconnected; 2 Wi-Fi or IWLAN; 3 GPRS or EDGE; 4 the other listed radios; 5
                    // LTE or WiMAX; 6 other mobile; 7 Ethernet; 8 any other type; 9 NR.
                    j.t_2 receiver = (j.t_2) this.arg1;
                    Context context3 = (Context) this.arg2;
                    j.u_2 monitor2 = (j.u_2) receiver.b;
                    ConnectivityManager connectivityManager = (ConnectivityManager) context3.getSystemService(Context.CONNECTIVITY_SERVICE);
                    int networkType = 0;
                    if (connectivityManager != null) {
                        try {
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                                networkType = 1;
                            } else {
                                int type = activeNetworkInfo.getType();
                                // Mobile connections are graded by radio subtype.
                                if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                                    switch (activeNetworkInfo.getSubtype()) {
                                        case TelephonyManager.NETWORK_TYPE_GPRS:
                                        case TelephonyManager.NETWORK_TYPE_EDGE:
                                            networkType = 3;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_UMTS:
                                        case TelephonyManager.NETWORK_TYPE_CDMA:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        case TelephonyManager.NETWORK_TYPE_HSPA:
                                        case TelephonyManager.NETWORK_TYPE_IDEN:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                            networkType = 4;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_LTE:
                                            networkType = 5;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                                            networkType = 2;
                                            break;
                                        case TelephonyManager.NETWORK_TYPE_NR:
                                            // NR only yields 9 from API 29; older devices report
                                            // 0.
                                            networkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 9 : 0;
                                            break;
                                        default:
                                            networkType = 6;
                                            break;
                                    }
                                } else if (type == ConnectivityManager.TYPE_WIFI) {
                                    networkType = 2;
                                } else if (type == ConnectivityManager.TYPE_WIMAX) {
                                    networkType = 5;
                                } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                                    networkType = 7;
                                } else {
                                    networkType = 8;
                                }
                            }
                        } catch (SecurityException e) {
                            networkType = 0;
                        }
                    }
                    // On Android 12 and later, a code 5 is not reported directly. A j.r_2 callback
                    // is registered with monitor2.a as executor and then unregistered, and only a
                    // RuntimeException there, such as a null manager failing requireNonNull,
                    // reports 5 instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) context3.getSystemService(Context.TELEPHONY_SERVICE);
                            Objects.requireNonNull(telephonyManager);
                            j.r_2 telephonyCallback = new j.r_2(monitor2);
                            telephonyManager.registerTelephonyCallback(monitor2.a, telephonyCallback);
                            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                        } catch (RuntimeException e) {
                            monitor2.c(5);
                        }
                    } else {
                        monitor2.c(networkType);
                    }
                    break;
                case 7:
                    // The separate thread that does the release is started only if the flag is
                    // still set at this point.
                    j.o0_2 wakeLockOwner = (j.o0_2) this.arg1;
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.arg2;
                    a1.k_2 wakeLockManager = (a1.k_2) wakeLockOwner.c;
                    Objects.requireNonNull(wakeLockManager);
                    if (atomicBoolean.get()) {
                        new Thread(new ActionRunnable(wakeLockManager, atomicBoolean, 8), "ExoPlayer:WakeLockManager").start();
                    }
                    break;
                case 8:
                    a1.k_2 wakeLockManager2 = (a1.k_2) this.arg1;
                    AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.arg2;
                    // The flag is read again under the manager's lock, so a change made while the
                    // thread was starting prevents the release; a null wake lock in g_3 is
                    // skipped.
                    synchronized (wakeLockManager2) {
                        if (atomicBoolean2.get()) {
                            PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) wakeLockManager2.g_3;
                            if (wakeLock != null) {
                                wakeLock.release();
                            }
                        }
                    }
                    break;
                case 9:
                    n.e0_2 player = (n.e0_2) this.arg1;
                    m1.w update = (m1.w) this.arg2;
                    // Subtracts update.b from H and applies the update only when the result is
                    // exactly zero. With H at 2, an update carrying 1 leaves 1 and stops here; the
                    // next such update reaches 0 and applies.
                    int pending = player.H -= update.b;
                    if (update.c) {
                        player.I = update.d;
                        player.J = true;
                    }
                    if (pending == 0) {
                        g.t0_2 timeline = ((f1_2) update.e).a;
                        boolean currentTimelineEmpty = player.e0.a.p();
                        int index = -1;
                        // Moving from a non-empty to an empty timeline resets f0 to -1 and g0 to
                        // 0.
                        if (!currentTimelineEmpty && timeline.p()) {
                            player.f0 = -1;
                            player.g0 = 0L;
                        }
                        // For a non-empty timeline, the h array of the k1_2 must line up
                        // one-for-one with q; whether the sizes match goes to h.j_2.s, and each
                        // entry of q then gets its matching timeline.
                        if (!timeline.p()) {
                            List<?> timelines = Arrays.asList(((k1_2) timeline).h);
                            h.j_2.s(timelines.size() == player.q.size());
                            for (int i = 0; i < timelines.size(); i++) {
                                ((n.a0_2) player.q.get(i)).b = (g.t0_2) timelines.get(i);
                            }
                        }
                        boolean changed = true;
                        // -9223372036854775807 is Long.MIN_VALUE + 1 and is used as the position
                        // whenever no change is reported.
                        long position = -9223372036854775807L;
                        if (player.J) {
                            boolean bothEmpty = ((f1_2) update.e).a.p() && player.e0.a.p();
                            boolean samePeriod = ((f1_2) update.e).b.equals(player.e0.b);
                            boolean samePosition = ((f1_2) update.e).d == player.e0.s;
                            // No change is reported when both timelines are empty, or when period
                            // b and position d equal the current values held in e0.
                            if (bothEmpty || samePeriod && samePosition) {
                                changed = false;
                            }
                            if (changed) {
                                index = player.h();
                                // With a real period, the position is d plus period.e after
                                // timeline.g fills player.p; for example, d 1000 and e 500 give
                                // 1500. An empty timeline, or a period whose b() is true, uses d
                                // unchanged.
                                if (!timeline.p() && !((f1_2) update.e).b.b()) {
                                    f1_2 info = (f1_2) update.e;
                                    x.a0_2 periodId = info.b;
                                    long infoPosition = info.d;
                                    g.r0_2 period = player.p;
                                    timeline.g(periodId.a, period);
                                    position = infoPosition + period.e;
                                } else {
                                    position = ((f1_2) update.e).d;
                                }
                            }
                        } else {
                            position = -9223372036854775807L;
                            index = -1;
                            changed = false;
                        }
                        // J is cleared before E is called, so the next update starts without a
                        // recorded change.
                        player.J = false;
                        player.E((f1_2) update.e, 1, changed, player.I, position, index);
                    }
                    break;
                case 10:
                    Function0 job = (Function0) this.arg1;
                    LicenceBridge licenceBridge = (LicenceBridge) this.arg2;
                    // Exceptions from the job are logged as LIC_JOB_FAILED and not rethrown, so
                    // the failure stays inside this runnable; Errors still reach the outer catch.
                    try {
                        job.invoke();
                    } catch (Exception e) {
                        licenceBridge.logger.apply("LIC_JOB_FAILED");
                    }
                    break;
                case 11:
                    HttpServer httpServer = (HttpServer) this.arg1;
                    ServerSocket serverSocket = (ServerSocket) this.arg2;
                    // Accept loop for the local server. It runs until the server socket closes,
                    // the executor is gone, an interrupt arrives during back-off, or 20 accept
                    // failures in a row stop the server.
                    AtomicInteger atomicInteger = httpServer.activeConnections;
                    int failures = 0;
                    while (!serverSocket.isClosed()) {
                        Socket socketAccept;
                        try {
                            socketAccept = serverSocket.accept();
                        } catch (Exception e) {
                            // An exception after close is the normal way to shut down, and it ends
                            // the loop quietly.
                            if (serverSocket.isClosed()) {
                                return;
                            }
                            // Failures count only in a row and reset after each accepted socket;
                            // the 20th comes after at least 19 sleeps of 50 ms (about 950 ms),
                            // then stops the server and invokes onFailure.
                            if (++failures >= 20) {
                                httpServer.stop();
                                httpServer.onFailure.invoke();
                                return;
                            }
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e2) {
                                return;
                            }
                            continue;
                        }
                        Executor executor = httpServer.executor;
                        // A null executor ends the loop after closing the socket just accepted.
                        if (executor == null) {
                            try {
                                socketAccept.close();
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // At most four connections are served at once
                        if (atomicInteger.incrementAndGet() > 4) {
                            // The count is raised first and undone on overflow: with 4 active, a
                            // fifth connection raises it to 5, is closed, and the count returns to
                            // 4.
                            atomicInteger.decrementAndGet();
                            try {
                                socketAccept.close();
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                // Each connection gets a 4000 ms read timeout; if the executor
                                // refuses the task, the count is undone here because kind 12 will
                                // never run its own decrement.
                                socketAccept.setSoTimeout(4000);
                                executor.execute(new ActionRunnable(httpServer, socketAccept, 12));
                            } catch (Exception e) {
                                atomicInteger.decrementAndGet();
                                try {
                                    socketAccept.close();
                                } catch (Exception e2) {
                                }
                            }
                        }
                        failures = 0;
                    }
                    return;
                case 12:
                    // Serves one connection; the finally block closes the socket and decrements
                    // the counter that kind 11 raised, on every path, rejections included.
                    HttpServer httpServer2 = (HttpServer) this.arg1;
                    Socket socket = (Socket) this.arg2;
                    RequestHandler requestHandler = httpServer2.requestHandler;
                    AtomicInteger atomicInteger2 = httpServer2.activeConnections;
                    try {
                        InetAddress inetAddress = socket.getInetAddress();
                        // Only IPv4 clients are served: site-local ranges (10/8, 172.16/12,
                        // 192.168/16) or the range checked below. Any other peer, IPv6 included,
                        // is closed with no response.
                        if (inetAddress instanceof Inet4Address) {
                            boolean allowed = ((Inet4Address) inetAddress).isSiteLocalAddress();
                            if (!allowed) {
                                // Also accept the 100.64.0.0/10 shared address range
                                byte[] address = ((Inet4Address) inetAddress).getAddress();
                                allowed = (address[0] & 255) == 100 && (address[1] & 192) == 64;
                            }
                            if (allowed) {
                                // A single 8-second deadline in nanoseconds covers reading both
                                // the headers and the body.
                                long deadline = 8000000000L + System.nanoTime();
                                InputStream inputStream = socket.getInputStream();
                                Pair head = HttpServer.readHeaders(inputStream, deadline);
                                // Every rejection, from unreadable headers to an oversized body,
                                // gets the same notFound response.
                                if (head == null) {
                                    HttpServer.writeResponse(socket, HttpServer.notFound());
                                } else {
                                    m1.h0_2 request = NetworkUtils.parseRequestHead((String) head.getFirst());
                                    if (request == null) {
                                        HttpServer.writeResponse(socket, HttpServer.notFound());
                                    } else {
                                        String host = (String) request.d;
                                        String hostAddress = socket.getLocalAddress().getHostAddress();
                                        String localAddress = hostAddress == null ? "" : hostAddress;
                                        // The Host value from the request is checked by
                                        // NetworkUtils.matchesHost against this socket's local
                                        // port and address.
                                        if (!NetworkUtils.matchesHost(socket.getLocalPort(), host, localAddress)) {
                                            HttpServer.writeResponse(socket, HttpServer.notFound());
                                        } else {
                                            int bodyLength = request.a;
                                            // The declared length is compared with maxBodyBytes
                                            // before any body bytes are read.
                                            if (bodyLength > requestHandler.maxBodyBytes) {
                                                HttpServer.writeResponse(socket, HttpServer.notFound());
                                            } else {
                                                // readBody starts from the second element of the
                                                // header pair and uses the same deadline; a null
                                                // result is refused.
                                                byte[] body = HttpServer.readBody(inputStream, (byte[]) head.getSecond(), bodyLength, deadline);
                                                if (body == null) {
                                                    HttpServer.writeResponse(socket, HttpServer.notFound());
                                                } else {
                                                    // The handler receives only the method, path and
                                                    // body set here.
                                                    app.server.VerifiedLicense call = new app.server.VerifiedLicense();
                                                    call.method = (String) request.b;
                                                    call.path = (String) request.c;
                                                    call.body = body;
                                                    HttpServer.writeResponse(socket, requestHandler.handleRequest(call));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Any exception above lands in the empty catch, so the peer gets no
                        // response; this cleanup runs on every path.
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                        atomicInteger2.decrementAndGet();
                    }
                    break;
                case 13:
                    MainActivity mainActivity = (MainActivity) this.arg1;
                    Uri uri = (Uri) this.arg2;
                    // Imports a picked document for pairing. Its display name stays empty if the
                    // query fails or finds no row, and a missing or unreadable stream is recorded
                    // with the error code READ.
                    String displayName = "";
                    try {
                        Cursor cursorQuery = mainActivity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                        if (cursorQuery != null) {
                            try {
                                if (cursorQuery.moveToFirst()) {
                                    String name = cursorQuery.getString(0);
                                    if (name != null) {
                                        displayName = name;
                                    }
                                }
                            } catch (Throwable th) {
                                // If reading the row throws, closeFinally closes the cursor with
                                // the error attached, and the error is rethrown to the outer
                                // catch.
                                CloseableKt.closeFinally(cursorQuery, th);
                                throw th;
                            }
                            try {
                                cursorQuery.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    DiskCache saved;
                    try {
                        InputStream stream = mainActivity.getContentResolver().openInputStream(uri);
                        if (stream == null) {
                            saved = new DiskCache(0L, null, "READ");
                        } else {
                            DiskCache result;
                            try {
                                // The stream is copied into files/lists; the DiskCache returned
                                // holds the saved id in dir on success and an error code in clock
                                // otherwise.
                                result = FileStorage.saveStream(stream, new File(mainActivity.getFilesDir(), "lists"));
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(stream, th);
                                throw th;
                            }
                            stream.close();
                            saved = result;
                        }
                    } catch (Exception e) {
                        saved = new DiskCache(0L, null, "READ");
                    }
                    // Both outcomes are posted to the pairing session's main-thread handler, so
                    // they are delivered on that thread rather than on this worker.
                    String savedId = (String) saved.dir;
                    if (savedId != null) {
                        PairingSession pairingSession = mainActivity.pairing;
                        ((Handler) pairingSession.mainThread.handler).post(new FileDoneNotifier(pairingSession, savedId, displayName, saved.size));
                    } else {
                        PairingSession pairingSession2 = mainActivity.pairing;
                        String errorCode = (String) saved.clock;
                        if (errorCode == null) {
                            // A failure that carries no code of its own falls back to READ.
                            errorCode = "READ";
                        }
                        ((Handler) pairingSession2.mainThread.handler).post(new ActionRunnable(pairingSession2, errorCode, 17));
                    }
                    break;
                case 14:
                    loadTrustList();
                    break;
                case 15:
                    MainActivity mainActivity2 = (MainActivity) this.arg1;
                    NetworkUtils request = (NetworkUtils) this.arg2;
                    // Null here means the trust list did not load, and the request is dropped.
                    LicenceBridge licenceCheck = mainActivity2.licenceCheck;
                    if (licenceCheck != null) {
                        licenceCheck.handleRequest((Command) request);
                    }
                    break;
                case 16:
                    MainActivity mainActivity3 = (MainActivity) this.arg1;
                    JSONObject event = (JSONObject) this.arg2;
                    mainActivity3.sendEvent(event);
                    break;
                case 17:
                    PairingSession pairingSession3 = (PairingSession) this.arg1;
                    String code = (String) this.arg2;
                    // Builds a pairing message of type error that carries the code and passes it
                    // to eventOutbox.
                    JSONObject errorMessage = PairingSession.pairingMessage("error").put("code", code);
                    pairingSession3.eventOutbox.invoke(errorMessage);
                    break;
                case 18:
                    PairingSession pairingSession4 = (PairingSession) this.arg1;
                    Ref.ObjectRef holder = (Ref.ObjectRef) this.arg2;
                    RequestHandler currentSession = pairingSession4.requestHandler;
                    RequestHandler requestHandler2 = (RequestHandler) holder.element;
                    // Reference comparison: the session is stopped only if the handler captured in
                    // holder is still the active one, so a session started later is left running.
                    if (currentSession == requestHandler2) {
                        pairingSession4.stop("error", true);
                    }
                    break;
                case 19:
                    o.k_2 metricsListener = (o.k_2) this.arg1;
                    TrackChangeEvent trackChangeEvent = (TrackChangeEvent) this.arg2;
                    // Kinds 19 to 23 each forward one android.media.metrics object unchanged to
                    // the matching report method on metricsListener.d.
                    metricsListener.d.reportTrackChangeEvent(trackChangeEvent);
                    break;
                case 20:
                    o.k_2 metricsListener2 = (o.k_2) this.arg1;
                    NetworkEvent networkEvent = (NetworkEvent) this.arg2;
                    metricsListener2.d.reportNetworkEvent(networkEvent);
                    break;
                case 21:
                    o.k_2 metricsListener3 = (o.k_2) this.arg1;
                    PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) this.arg2;
                    metricsListener3.d.reportPlaybackErrorEvent(playbackErrorEvent);
                    break;
                case 22:
                    o.k_2 metricsListener4 = (o.k_2) this.arg1;
                    PlaybackMetrics playbackMetrics = (PlaybackMetrics) this.arg2;
                    metricsListener4.d.reportPlaybackMetrics(playbackMetrics);
                    break;
                case 23:
                    o.k_2 metricsListener5 = (o.k_2) this.arg1;
                    PlaybackStateEvent playbackStateEvent = (PlaybackStateEvent) this.arg2;
                    metricsListener5.d.reportPlaybackStateEvent(playbackStateEvent);
                    break;
                case 24:
                    p0_2 dispatcher3 = (p0_2) this.arg1;
                    n.b_2 enabledEvent = (n.b_2) this.arg2;
                    n.y_2 listenerHolder3 = dispatcher3.b;
                    a1.k_2.E(listenerHolder3.a.F, enabledEvent);
                    break;
                case 25:
                    p0_2 dispatcher4 = (p0_2) this.arg1;
                    // The empty synchronized block waits until no other thread holds the monitor
                    // of arg2 and, under Java memory rules, makes that thread's earlier writes
                    // visible before the analytics call.
                    synchronized ((n.c_2) this.arg2) {
                    }
                    n.y_2 listenerHolder4 = dispatcher4.b;
                    o.g_2 analytics = listenerHolder4.a.s;
                    // Sends analytics event 1013 for the primary period's event time, with a
                    // NoOpEventCall.
                    analytics.L(analytics.I((x.a0_2) analytics.d.primaryPeriodId), 1013, new app.player.NoOpEventCall(16));
                    break;
                case 26:
                    p0_2 dispatcher5 = (p0_2) this.arg1;
                    p.s_2 audioEvent = (p.s_2) this.arg2;
                    n.y_2 listenerHolder5 = dispatcher5.b;
                    o.g_2 analytics2 = listenerHolder5.a.s;
                    // Kinds 26 and 27 take the event time from K and send it with the payload
                    // wrapped in a TaskAdapter, under 1031 for audio events and 1014 for
                    // exceptions.
                    app.player.PlaybackInfo eventTime = analytics2.K();
                    analytics2.L(eventTime, 1031, new TaskAdapter(eventTime, audioEvent, 4));
                    break;
                case 27:
                    p0_2 dispatcher6 = (p0_2) this.arg1;
                    Exception exc = (Exception) this.arg2;
                    n.y_2 listenerHolder6 = dispatcher6.b;
                    o.g_2 analytics3 = listenerHolder6.a.s;
                    app.player.PlaybackInfo eventTime2 = analytics3.K();
                    analytics3.L(eventTime2, 1014, new TaskAdapter(eventTime2, exc, 5));
                    break;
                case 28:
                    f1.b_2 routingListener = (f1.b_2) this.arg1;
                    // A null routed device is ignored; otherwise the update is passed to kind 29
                    // on the listener's handler h, so the comparison runs on that handler's
                    // thread.
                    AudioDeviceInfo routedDevice = ((AudioRouting) this.arg2).getRoutedDevice();
                    if (routedDevice != null) {
                        ((Handler) routingListener.h).post(new ActionRunnable(routingListener, routedDevice, 29));
                    }
                    break;
                default:
                    f1.b_2 routingListener2 = (f1.b_2) this.arg1;
                    AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) this.arg2;
                    // Nothing happens unless i is set and a target exists, and the target changes
                    // only when the device differs, so repeated callbacks for the same device do
                    // no work.
                    if (routingListener2.i != null) {
                        p.e_2 target = ((p.e0_2) ((r1.i_2) routingListener2.g).e).h_3;
                        if (target != null && !audioDeviceInfo.equals(target.h)) {
                            target.h = audioDeviceInfo;
                            target.a(p.b_2.c(target.a, target.i, audioDeviceInfo));
                        }
                    }
                    break;
            }
        } catch (Throwable th) {
            // sneakyThrow itself always throws; the throw keyword here only lets this statement
            // end the method.
            throw sneakyThrow(th);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so a checked exception passes through run, which
        // cannot declare it, with its original type and stack trace.
        throw (T) thrown;
    }
}
