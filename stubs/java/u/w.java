// Stand-in for Media3 MediaCodecUtil (R8 name u.w; c = getAlternativeCodecMimeType). Only Dolby Vision and E-AC3-JOC have alternatives; the stand-in engine reads no codec profiles, so there is none.
package u;

public final class w {
    public static String c(Object format) { return null; }
}
