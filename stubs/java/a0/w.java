// Stand-in for the player engine (Media3 DefaultTrackSelector): e = getParameters.
package a0;

public final class w {
    public o_2 parameters = new o_2(new n_2(null));

    public o_2 e() {
        return parameters;
    }
}
