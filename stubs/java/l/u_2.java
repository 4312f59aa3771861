// Stand-in for the player engine (Media3 HttpDataSource.InvalidResponseCodeException): g = HTTP status.
package l;

public final class u_2 extends s_2 {
    public final int g;
    public final java.util.Map h;

    public u_2(int responseCode, Object responseMessage, java.util.Map headers) {
        super("Response code: " + responseCode, 2004);
        g = responseCode;
        h = headers;
    }
}
