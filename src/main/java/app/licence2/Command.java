package app.licence2;

/* A licence request from the page: request id, op, page language and payload text. LicenceBridge reads the id and
   op as id/op, LicenceCommandTask as requestId/name; both name the same values. */
public class Command extends NetworkUtils {
    public final long id;
    public final long requestId;
    public final String op;
    public final String name;
    public final String lang;
    public final String payload;

    public Command(long id, String op, String lang, String payload) {
        this.id = id;
        this.requestId = id;
        this.op = op;
        this.name = op;
        this.lang = lang;
        this.payload = payload;
    }

    public Command() {
        this(0L, "", "", "");
    }

    // ---- pairing: the phone page's AES-256-GCM (blob = 12-byte IV || ciphertext || 128-bit tag, AAD = token + pos)

    /* Plaintext of one pairing upload part, or null when the blob is short or fails authentication. */
    public static byte[] decrypt(byte[] key, String token, byte[] blob, String pos) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.GCMParameterSpec(128, blob, 0, 12));
            cipher.updateAAD((token + pos).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return cipher.doFinal(blob, 12, blob.length - 12);
        } catch (Exception e) {
            return null;
        }
    }
}
