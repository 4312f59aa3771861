/*
 * Stores a licence JSON string in two storage slots and reads it back. writeStored seals the JSON
 * with AES-GCM under the keystore key when a key is available. It writes each slot through
 * verifySlot, which reads the value back to confirm it. readStored accepts either stored form,
 * undoes the sealing, and returns the text only if it parses as a JSON object. Failures go to the
 * reporter as short codes instead of being thrown, and a failed slot triggers the cleaner.
 */
package app.licence2;

import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

import l2.a_2;
import l2.e_2;
import l2.m_2;
import results.CallResult;
import app.storage.NoticeResult;

public final class LicenceStore {
    /**
     * Additional authenticated data bound into every seal and checked on unseal, so ciphertext
     * sealed with different AAD fails to decrypt.
     */
    public static final byte[] aad;
    public final CallResult primarySlot;
    public final CallResult backupSlot;
    public final VideoSizeSource keystoreHolder;
    public final Redactor reporter;
    public final VideoSizeSource cleaner;

    static {
        byte[] bytes = "licence.saved".getBytes(a_2.b);
        aad = bytes;
    }

    public LicenceStore(CallResult primarySlot, CallResult backupSlot, VideoSizeSource keystoreHolder, Redactor reporter, VideoSizeSource cleaner) {
        this.primarySlot = primarySlot;
        this.backupSlot = backupSlot;
        this.keystoreHolder = keystoreHolder;
        this.reporter = reporter;
        this.cleaner = cleaner;
    }

    // "L1:p:" holds plain JSON, "L1:s:" holds "iv:ciphertext" sealed with the keystore key.
    public final String readStored(String raw) {
        String plainJson;
        // Null input, an unknown tag, malformed hex or wrong sizes all yield null rather than an
        // exception.
        if (raw == null) {
            return null;
        }
        if (m_2.f0(raw, "L1:p:", false)) {
            // Drops the five-character tag, leaving the JSON to be checked at the end.
            plainJson = raw.substring(5);
        } else if (m_2.f0(raw, "L1:s:", false)) {
            String substring = raw.substring(5);
            List u0 = e_2.t0(substring, new String[]{":"}, 6);
            // Anything but exactly two parts is rejected.
            if (u0.size() != 2) {
                return null;
            }
            byte[] ivBytes = NetworkUtils.hexToBytes((String)u0.get(0));
            if (ivBytes == null) {
                return null;
            }
            byte[] ctAndTag = NetworkUtils.hexToBytes((String)u0.get(1));
            if (ctAndTag == null) {
                return null;
            }

            // A 12-byte IV is required, and the 128-bit tag alone takes 16 bytes, so anything
            // shorter cannot be a valid sealed value.
            if (ivBytes.length == 12 && ctAndTag.length >= 16) {
                NoticeResult keystore = (NoticeResult)this.keystoreHolder.a();
                if (keystore == null) {
                    this.reporter.apply("LIC_KEYSTORE_UNAVAILABLE");
                    return null;
                }

                byte[] decryptedBytes;
                try {
                    byte[] aad2 = aad;
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 2 is Cipher.DECRYPT_MODE; the 128-bit tag length must match the one
                    // used when sealing.
                    cipher.init(2, (SecretKey)keystore.value, new GCMParameterSpec(128, ivBytes));
                    cipher.updateAAD(aad2);
                    // doFinal checks the tag over ciphertext and AAD; a wrong key or altered data
                    // throws and lands in the catch below.
                    decryptedBytes = cipher.doFinal(ctAndTag);

                    plainJson = new String(decryptedBytes, a_2.a);
                } catch (Exception e) {
                    this.reporter.apply("LIC_KEYSTORE_LOST");
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        try {
            // Parsed only as a check; the original string is returned, not the parsed object.
            new JSONObject(plainJson);
            return plainJson;
        } catch (Exception e) {
            return null;
        }
    }

    public final void writeStored(String json) {
        String encrypted = null;
        NoticeResult keystore = null;
        try {
            // A failure to get the key is treated like having none, so the write falls back to the
            // plain form.
            keystore = (NoticeResult)this.keystoreHolder.a();
        } catch (Exception e) {
            keystore = null;
        }
        if (keystore != null) {
            try {
                byte[] jsonBytes = json.getBytes(a_2.a);
                a1.k_2 encrypted2 = keystore.encrypt(jsonBytes, aad);
                // Both parts are hex-encoded and joined with a colon in the order readStored
                // splits them back.
                encrypted = "L1:s:" + NetworkUtils.toHex((byte[])encrypted2.f_3) + ":" + NetworkUtils.toHex((byte[])encrypted2.g_3);
            } catch (Exception e) {
                encrypted = null;
            }
        }

        // The primary slot gets the sealed form when possible, the backup slot always the plain form.
        String primaryValue = encrypted != null ? encrypted : "L1:p:".concat(json);
        boolean primaryOk = this.verifySlot(this.primarySlot, primaryValue);
        boolean backupOk = this.verifySlot(this.backupSlot, "L1:p:".concat(json));

        // When both slots fail, both codes are reported, since the second check below also holds.
        if (!primaryOk && !backupOk) {
            this.reporter.apply("LIC_STORE_WRITE_FAILED");
        }
        if (!primaryOk || !backupOk) {
            this.reporter.apply("LIC_STORAGE_PROBLEM");

            try {
                // Cleaner errors are swallowed so this method never throws from here.
                this.cleaner.a();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when the write reports success and the value read back equals what was
     * written; a read error counts as a mismatch and is reported as LIC_STORE_READBACK.
     */
    public final boolean verifySlot(CallResult slot, String expected) {
        boolean ok = false;
        try {
            ok = slot.write(expected);
        } catch (Exception e) {
        }
        if (!ok) {
            return false;
        }

        String readBack = null;
        try {
            readBack = slot.read();
        } catch (Exception e) {
            readBack = null;
        }
        if (!Objects.equals(readBack, expected)) {
            this.reporter.apply("LIC_STORE_READBACK");
            return false;
        }
        return true;
    }
}
