package app.licence2;

/* A result of the image fetch for /img (ImageFetchTask): Chunk with the PNG bytes, or NoImage. */
public abstract class StreamEvent {
}
