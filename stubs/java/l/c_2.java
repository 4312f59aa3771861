// Stand-in for the player engine (Media3 BaseDataSource): e = open, j = getUri; m/n/r/c are the transfer-listener hooks, unused by the stand-in.
package l;

import java.io.IOException;
import java.util.Map;

public abstract class c_2 {
    public c_2(boolean isNetwork) {
    }

    public abstract long e(k_2 dataSpec) throws IOException;

    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public abstract void close() throws IOException;

    public abstract Map getResponseHeaders();

    public abstract android.net.Uri j();

    public void m() {
    }

    public void n() {
    }

    public void r(k_2 dataSpec) {
    }

    public void c(int bytes) {
    }
}
