package app.licence2;

/* How StreamPlayer.updateLayout fits the video into its area: whole frame visible, area covered, or stretched. */
public enum ScaleMode {
    FIT,
    FILL,
    STRETCH
}
