// Stand-in for androidx.webkit.internal.AssetHelper (R8 name p3; e = the Context, c = guessMimeType via MimeUtil)
package app.licence2;

import android.content.Context;
import java.net.URLConnection;

public final class p3 {
    public final Context e;

    public p3(Context context) { this.e = context; }

    /**
     * When URLConnection has no type, only six extensions are mapped here before the text/plain
     * default; androidx's MimeUtil table is larger.
     */
    public static String c(String filePath) {
        String mime = URLConnection.guessContentTypeFromName(filePath);
        if (mime != null) return mime;
        String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
        switch (ext) {
            case "mjs": return "text/javascript";
            case "woff2": return "font/woff2";
            case "woff": return "font/woff";
            case "ttf": return "font/ttf";
            case "wasm": return "application/wasm";
            case "ico": return "image/x-icon";
            default: return "text/plain";
        }
    }
}
