// Stand-in for Media3 androidx.media3.common.text.Cue (i.TextHolder; text = the cue text)
package i;

public final class TextHolder {
    public final CharSequence text;

    public TextHolder(CharSequence text) { this.text = text; }
}
