// Stand-in for the player engine (Media3 decoder counters event payload); a type only.
package n;

public final class b_2 {
}
