package app.licence2;

/* No thumbnail: fetch failed, not an image, or the wait ran out (/img answers 404). */
public final class NoImage extends StreamEvent {
    public static final NoImage INSTANCE = new NoImage();

    private NoImage() {
    }
}
