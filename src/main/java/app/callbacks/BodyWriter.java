package app.callbacks;

/* Takes the decrypted final message of a pairing upload. */
public interface BodyWriter {
    void write(byte[] body);
}
