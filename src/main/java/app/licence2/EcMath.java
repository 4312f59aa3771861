package app.licence2;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** P-256 arithmetic for the keys the licence client derives from its session secret. */
public abstract class EcMath {
    public static final BigInteger order = new BigInteger("ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551", 16);
    public static final BigInteger gx = new BigInteger("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296", 16);
    public static final BigInteger gy = new BigInteger("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5", 16);
    public static final ECParameterSpec spec = new ECParameterSpec(
            new EllipticCurve(new ECFieldFp(TokenVerifier.curvePrime), TokenVerifier.curvePrime.subtract(BigInteger.valueOf(3L)), TokenVerifier.curveB),
            new ECPoint(gx, gy), order, 1);

    /** A 32-byte seed as a private scalar in [1, n-1]. */
    public static BigInteger toScalar(byte[] seed) {
        return new BigInteger(1, seed).mod(order.subtract(BigInteger.ONE)).add(BigInteger.ONE);
    }

    /** Reads the DER INTEGER at cursor.e as 32 unsigned bytes and moves the cursor past it. */
    public static byte[] readDerInt(byte[] der, h2.g_2 cursor) {
        int length = der[cursor.e + 1] & 0xff;
        byte[] value = a2.f_2.b0(der, cursor.e + 2, cursor.e + 2 + length);
        cursor.e += 2 + length;
        return toBytes32(new BigInteger(1, value));
    }

    public static byte[] toBytes32(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - n, out, 32 - n, n);
        return out;
    }

    /** The request-signing public key (04|X|Y) of a session secret, as sign2 derives its private key. */
    public static byte[] derivePublicKey(byte[] secret) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        return publicKey(toScalar(hmac(secret, "acme.key.p256.v1")));
    }

    /** The box key pair's private scalar; each boxErrors value gives another pair. */
    public static BigInteger deriveScalar(byte[] secret, int boxErrors) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        return toScalar(hmac(secret, "acme.box.p256.v1:" + boxErrors));
    }

    /** The box key pair's public key (04|X|Y). */
    public static byte[] deriveKey(byte[] secret, int boxErrors) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        return publicKey(deriveScalar(secret, boxErrors));
    }

    static byte[] hmac(byte[] key, String label) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(label.getBytes(StandardCharsets.US_ASCII));
    }

    static byte[] publicKey(BigInteger k) {
        BigInteger[] q = scalarMultiply(k, new BigInteger[]{gx, gy});
        return a2.f_2.c0(a2.f_2.c0(new byte[]{4}, toBytes32(q[0])), toBytes32(q[1]));
    }

    /** k times the point (x, y) in affine coordinates; null for the point at infinity. */
    public static BigInteger[] scalarMultiply(BigInteger k, BigInteger[] point) {
        BigInteger[] result = null;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(result, result);
            if (k.testBit(i)) {
                result = add(result, point);
            }
        }
        return result;
    }

    static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        BigInteger p = TokenVerifier.curvePrime;
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        BigInteger slope;
        if (a[0].equals(b[0])) {
            if (!a[1].equals(b[1]) || a[1].signum() == 0) {
                return null;
            }
            slope = a[0].pow(2).multiply(BigInteger.valueOf(3L)).subtract(BigInteger.valueOf(3L)).multiply(a[1].shiftLeft(1).modInverse(p)).mod(p);
        } else {
            slope = b[1].subtract(a[1]).multiply(b[0].subtract(a[0]).modInverse(p)).mod(p);
        }
        BigInteger x = slope.pow(2).subtract(a[0]).subtract(b[0]).mod(p);
        return new BigInteger[]{x, slope.multiply(a[0].subtract(x)).subtract(a[1]).mod(p)};
    }
}
