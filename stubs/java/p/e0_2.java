// Stand-in for Media3 DefaultAudioSink (R8 name p.e0_2; h_3 = its AudioCapabilitiesReceiver)
package p;

public final class e0_2 {
    public e_2 h_3;
}
