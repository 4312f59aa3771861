// Stand-in for the player engine (Media3 MediaItem.ClippingConfiguration.Builder); unused by the stand-in.
package f0;

public final class s_2 {
}
