// Stand-in for the player engine (Media3 MediaLoadData); a type only.
package x;

public final class w {
}
