// Stand-in for the player engine (Media3 VideoFrameMetadataListener): a = onVideoFrameAboutToBeRendered.
package app.licence;

public interface z_2 {
    void a(long presentationTimeUs, long releaseTimeNs, g.r_2 format, android.media.MediaFormat mediaFormat);
}
