// Stand-in for the library's hex digit table that R8 left as an unused read in ActionTask (LicenceBytes.DATA).
package app.licence2;

public final class LicenceBytes {
    public static final byte[] DATA = "0123456789abcdef".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
}
