// Stand-in for kotlin.text.Charsets (R8 name l2.a_2): a = UTF_8, b = US_ASCII
package l2;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

public final class a_2 {
    public static final Charset a = Charsets.UTF_8;
    public static final Charset b = Charsets.US_ASCII;
}
