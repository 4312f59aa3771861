// Stand-in for the player engine (Media3 MediaItem.DrmConfiguration.Builder); unused by the stand-in.
package g;

public final class b1_2 {
}
