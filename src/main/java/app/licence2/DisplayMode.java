package app.licence2;

/* One mode of the display (android.view.Display.Mode): id, physical size and refresh rate in Hz. */
public final class DisplayMode {
    public final int modeId;
    public final int width;
    public final int height;
    public final float refreshRate;

    public DisplayMode(int modeId, int width, int height, float refreshRate) {
        this.modeId = modeId;
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }
}
