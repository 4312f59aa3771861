package app.licence2;

/* Base of Sub and NoSub; static calls through this name reach NetworkUtils' helpers. */
public abstract class Codec extends NetworkUtils {
}
