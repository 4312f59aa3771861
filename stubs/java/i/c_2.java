// Stand-in for Media3 androidx.media3.common.text.CueGroup (R8 name i.c_2; a = cues, elements i.TextHolder)
package i;

import java.util.List;

public final class c_2 {
    public final List a;

    public c_2(List cues) { this.a = cues; }
}
