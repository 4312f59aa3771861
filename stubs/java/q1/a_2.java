// Stand-in for androidx.webkit.WebViewAssetLoader.PathMatcher (R8 name q1.a_2; a = authority, b = path, c = handler)
package q1;

public final class a_2 {
    public final String a;
    public final String b;
    public final r1.i_2 c;

    public a_2(String authority, String path, r1.i_2 handler) {
        if (path.isEmpty() || path.charAt(0) != '/') throw new IllegalArgumentException("Path should start with a slash '/'.");
        if (!path.endsWith("/")) throw new IllegalArgumentException("Path should end with a slash '/'");
        this.a = authority;
        this.b = path;
        this.c = handler;
    }
}
