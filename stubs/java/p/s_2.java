// Stand-in for Media3 AudioSink.AudioTrackConfig (R8 name p.s_2); passed through as event data only
package p;

public final class s_2 {
}
