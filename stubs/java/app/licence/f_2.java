// Stand-in for the player engine (a Media3 video event holder): h_3 = the listener to tell of a video size.
package app.licence;

public final class f_2 {
    public g.m0_2 h_3;
}
