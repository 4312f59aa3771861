// Stand-in for R8-merged holders under r1.i_2: androidx.webkit WebViewAssetLoader.AssetsPathHandler (e = AssetHelper), the trust-parse result (e = manifest, f = code), and plain one-slot holders (e = Handler, registry cache)
package r1;

public final class i_2 {
    public Object e;
    public Object f;

    public i_2() {
    }

    public i_2(Object value, String code) {
        this.e = value;
        this.f = code;
    }
}
