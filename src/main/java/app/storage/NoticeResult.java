package app.storage;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/* Holds one value: the "vault" SharedPreferences of SecureStore, or the vault key (a SecretKey from the
   AndroidKeyStore) that SecureStore and LicenceStore encrypt with. */
public final class NoticeResult {
    public final Object value;

    public NoticeResult(Object value) {
        this.value = value;
    }

    /* AES/GCM/NoPadding with a 128-bit tag and the given AAD; the keystore picks the IV. Gives (iv, ct||tag). */
    public final a1.k_2 encrypt(byte[] plain, byte[] aad) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.value);
        cipher.updateAAD(aad);
        byte[] sealed = cipher.doFinal(plain);
        return new a1.k_2(cipher.getIV(), sealed);
    }
}
