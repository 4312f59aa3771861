/*
 * Stores string secrets in shared preferences under validated key names and answers the page's
 * get, set and remove calls. get and set go through decryptValue and encryptValue, which share
 * cachedKey: it is loaded lazily from keyProvider and kept once obtained. decryptValue reports a
 * readable value as DecryptResult, a broken entry as Idle.DEFAULT, and a missing key or cipher
 * failure as Idle.FALLBACK. Only FALLBACK, or a null encryption, is retried through backoff with
 * retryDelaysMs. reencrypt and migrateLegacyKeys rewrite legacy entries as v1.
 */
package app.licence2;

import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import a1.k_2;
import app.storage.NoticeResult;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Secret storage in shared preferences.
 *
 * <p>Values are stored as {@code s.<key>} pref entries holding either an encoded legacy
 * plaintext ({@code v0:...}) or AES-GCM ciphertext ({@code v1:<iv>:<ct>}) with the key name
 * as AAD. Legacy values are upgraded to {@code v1} once a key is available
 * ({@code SECRET_UPGRADED} event).
 */
public final class SecureStore {

    /**
     * Allows 1 to 64 lowercase letters, digits, colons, dots, underscores and hyphens:
     * "auth.token" passes, while "Auth" or a 65-character name gives BAD_KEY.
     */
    public static final Regex KEY_PATTERN = new Regex("^[a-z0-9:._-]{1,64}$");

    public final TimeSource keyProvider;
    public final NoticeResult prefs;
    public final long[] retryDelaysMs;
    public final Function1 backoff;
    public final Redactor events;

    /**
     * Null until keyProvider succeeds; after that the same key serves every encrypt and decrypt
     * for this object's life.
     */
    public NoticeResult cachedKey;

    public SecureStore(TimeSource keyProvider, NoticeResult prefs, Redactor events) {
        this.keyProvider = keyProvider;
        this.prefs = prefs;
        this.retryDelaysMs = new long[]{300L, 700L, 1500L};
        this.backoff = new Redactor(19);
        this.events = events;
    }

    /** Decodes a stored entry: {@code v1:} values are decrypted, {@code v0:} values are legacy plaintext. */
    public NetworkUtils decryptValue(String key, String entry) {
        if (StringsKt.startsWith(entry, "v1:", false)) {
            String rest = entry.substring(3);
            List parts = StringsKt.split(rest, new String[]{":"}, false, 0);
            // rest must split into exactly two parts; an extra colon or a missing one makes the
            // entry unreadable.
            if (parts.size() != 2) return Idle.DEFAULT;
            byte[] iv = NetworkUtils.hexToBytes((String) parts.get(0));
            if (iv == null) return Idle.DEFAULT;
            byte[] blob = NetworkUtils.hexToBytes((String) parts.get(1));
            // The IV must be 12 bytes, that is 24 hex characters. The blob must be at least 16
            // bytes, because GCM with a 128-bit tag appends 16 tag bytes even to empty plaintext.
            if (blob == null || iv.length != 12 || blob.length < 16) return Idle.DEFAULT;
            if (this.cachedKey == null) {
                // A provider failure leaves cachedKey null, so the next call asks again instead of
                // failing for good.
                try { this.cachedKey = (NoticeResult) this.keyProvider.a(); } catch (Exception ignored) { this.cachedKey = null; }
            }
            if (this.cachedKey == null) return Idle.FALLBACK;
            try {
                Charset utf8 = StandardCharsets.UTF_8;
                Intrinsics.checkNotNullExpressionValue(utf8, "UTF_8");
                // Binding the key name as AAD means an entry copied under another name fails the
                // tag check.
                byte[] aad = key.getBytes(utf8);
                Intrinsics.checkNotNullExpressionValue(aad, "getBytes(...)");
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Decrypts with a 128-bit tag.
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) this.cachedKey.value, new GCMParameterSpec(128, iv));
                cipher.updateAAD(aad);
                byte[] out = cipher.doFinal(blob);
                Intrinsics.checkNotNullExpressionValue(out, "doFinal(...)");
                return new DecryptResult(new String(out, utf8), false);
            } catch (AEADBadTagException badTag) {
                // A tag mismatch, from the wrong key, altered bytes or another key name, is final
                // and is not retried.
                return Idle.DEFAULT;
            } catch (Exception ignored) {
                // Any other failure counts as transient, so get retries it.
                return Idle.FALLBACK;
            }
        }
        if (StringsKt.startsWith(entry, "v0:", false)) {
            // A v0 body is hex of UTF-8 text. Bad hex falls through to DEFAULT, and a readable
            // body is flagged legacy.
            byte[] bytes = NetworkUtils.hexToBytes(entry.substring(3));
            if (bytes != null) {
                Charset utf8 = StandardCharsets.UTF_8;
                Intrinsics.checkNotNullExpressionValue(utf8, "UTF_8");
                return new DecryptResult(new String(bytes, utf8), true);
            }
        }
        return Idle.DEFAULT;
    }

    /** Encrypt {@code plaintext} for {@code key}. Returns the entry string or {@code null} if unavailable. */
    public String encryptValue(String key, byte[] plaintext) {
        if (this.cachedKey == null) {
            try { this.cachedKey = (NoticeResult) this.keyProvider.a(); } catch (Exception ignored) { this.cachedKey = null; }
        }
        if (this.cachedKey == null) return null;
        try {
            Charset utf8 = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(utf8, "UTF_8");
            byte[] aad = key.getBytes(utf8);
            Intrinsics.checkNotNullExpressionValue(aad, "getBytes(...)");
            k_2 enc = this.cachedKey.encrypt(plaintext, aad);
            // f_3 becomes the first hex part and g_3 the second, the iv:ct order that decryptValue
            // splits and reads back.
            return "v1:" + NetworkUtils.toHex((byte[]) enc.f_3) + ":" + NetworkUtils.toHex((byte[]) enc.g_3);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Encrypts {@code value} for {@code key} and stores it as a {@code v1} entry. */
    public void reencrypt(String key, String value) {
        Charset utf8 = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(utf8, "UTF_8");
        byte[] plaintext = value.getBytes(utf8);
        Intrinsics.checkNotNullExpressionValue(plaintext, "getBytes(...)");
        String entry = encryptValue(key, plaintext);
        // When no key is available nothing is written and no event fires, so the entry keeps its
        // old form.
        if (entry != null) {
            String name = "s.".concat(key);
            if (((SharedPreferences) this.prefs.value).edit().putString(name, entry).commit()) {
                events.a_3("SECRET_UPGRADED");
            }
        }
    }

    /** Upgrades legacy {@code v0} entries with valid key names to encrypted {@code v1} entries. */
    public void migrateLegacyKeys() {
        SharedPreferences preferences = (SharedPreferences) this.prefs.value;
        // Iterates a copied key list because reencrypt commits writes to the same preferences
        // during the loop.
        for (String full : (List<String>) CollectionsKt.toList(preferences.getAll().keySet())) {
            if (StringsKt.startsWith(full, "s.", false)) {
                String entry = null;
                // getString throws ClassCastException when the stored value is not a String; such
                // entries are skipped.
                try {
                    entry = preferences.getString(full, null);
                } catch (Exception ignored) {
                }
                if (entry == null || !StringsKt.startsWith(entry, "v0:", false)) {
                    continue;
                }
                // Drops the "s." prefix; names that then fail KEY_PATTERN are left as v0.
                String key = full.substring(2);
                if (KEY_PATTERN.matches(key)) {
                    NetworkUtils res = decryptValue(key, entry);
                    if (res instanceof DecryptResult && ((DecryptResult) res).legacy) {
                        String before = preferences.getString(full, null);
                        reencrypt(key, ((DecryptResult) res).plain);
                        Intrinsics.areEqual(preferences.getString(full, null), before);
                    }
                }
            }
        }
    }

    // ---- get / set / remove for the page's SecretGet, SecretSet and SecretRemove

    /* A v0 entry is upgraded to v1 on read; an unavailable key is retried after 300, 700 and 1500 ms. */
    public Answer get(String key) {
        if (!KEY_PATTERN.matches(key)) return new Answer(2, null, "BAD_KEY", false);
        String entry = ((SharedPreferences) this.prefs.value).getString("s.".concat(key), null);
        if (entry == null) return new Answer(2, null, "NOT_FOUND", false);
        NetworkUtils res = decryptValue(key, entry);
        // Only FALLBACK loops, so there are at most four decrypt attempts; DEFAULT returns at
        // once.
        for (int i = 0; res == Idle.FALLBACK && i < this.retryDelaysMs.length; i++) {
            this.backoff.invoke(Long.valueOf(this.retryDelaysMs[i]));
            res = decryptValue(key, entry);
        }
        if (res == Idle.FALLBACK) return new Answer(2, null, "UNAVAILABLE", false);
        // DEFAULT, from a malformed entry or a failed tag, ends as BAD_ENTRY.
        if (!(res instanceof DecryptResult)) return new Answer(2, null, "BAD_ENTRY", false);
        DecryptResult plain = (DecryptResult) res;
        // The plaintext is returned whether or not the upgrade write succeeds.
        if (plain.legacy) reencrypt(key, plain.plain);
        return new Answer(4, plain.plain, null, true);
    }

    public Answer set(String key, String value) {
        if (!KEY_PATTERN.matches(key)) return new Answer(2, null, "BAD_KEY", false);
        byte[] plaintext = value.getBytes(StandardCharsets.UTF_8);
        String entry = encryptValue(key, plaintext);
        // encryptValue returns null only when no key loads or encryption throws. Each retry
        // reloads the key if it is still missing.
        for (int i = 0; entry == null && i < this.retryDelaysMs.length; i++) {
            this.backoff.invoke(Long.valueOf(this.retryDelaysMs[i]));
            entry = encryptValue(key, plaintext);
        }
        if (entry == null) return new Answer(2, null, "UNAVAILABLE", false);
        // commit writes synchronously and reports failure as false, which becomes WRITE.
        boolean ok = ((SharedPreferences) this.prefs.value).edit().putString("s.".concat(key), entry).commit();
        return ok ? new Answer(6, null, null, true) : new Answer(2, null, "WRITE", false);
    }

    public Answer remove(String key) {
        if (!KEY_PATTERN.matches(key)) return new Answer(2, null, "BAD_KEY", false);
        // Succeeds whenever commit does, even if no entry existed for the key.
        boolean ok = ((SharedPreferences) this.prefs.value).edit().remove("s.".concat(key)).commit();
        return ok ? new Answer(6, null, null, true) : new Answer(2, null, "WRITE", false);
    }
}
