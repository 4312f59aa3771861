package app.licence2;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Hex codings of the app: encode gives the device id sent to the licence servers. */
public final class HexCodec {
    public HexCodec() {
    }

    /** 32 lowercase hex characters: the first 16 bytes of HMAC-SHA256 over text, keyed with the trust list's salt. */
    public static String encode(String text, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return NetworkUtils.toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pairing: the QR code of the pairing URL

    /* The text as a QR code (zxing, error correction M), as an SVG data URL; null if it cannot be encoded. */
    public static String qrDataUrl(String text) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0,
                            java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.ERROR_CORRECTION,
                                    com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M));
            StringBuilder svg = new StringBuilder("<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 " + m.getWidth() + " "
                    + m.getHeight() + "' shape-rendering='crispEdges'><rect width='100%' height='100%' fill='#fff'/><path d='");
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    int run = 0;
                    while (x + run < m.getWidth() && m.get(x + run, y)) {
                        run++;
                    }
                    if (run > 0) {
                        svg.append('M').append(x).append(' ').append(y).append('h').append(run).append("v1h-").append(run).append('z');
                        x += run;
                    }
                }
            }
            svg.append("'/></svg>");
            return "data:image/svg+xml;base64," + java.util.Base64.getEncoder().encodeToString(svg.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
