// Stand-in for Media3 MediaCodecUtil.ScoreProvider (R8 name u.v_2; b = getScore)
package u;

public interface v_2 {
    int b(Object candidate);
}
