// Stand-in for the player engine (Media3 MediaItem.LiveConfiguration.Builder); unused by the stand-in.
package g;

public final class w {
}
