package app.callbacks;

/* Loads a named pairing asset (font or language script) as byte[]. */
public interface FontLoader {
    Object load(String name);
}
