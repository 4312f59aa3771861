/*
 * Stream event that carries a raw byte array, kept by reference.
 */
package app.licence2;

public final class Chunk extends StreamEvent {
    public final byte[] bytes;

    public Chunk(byte[] bytes) {
        this.bytes = bytes;
    }
}
