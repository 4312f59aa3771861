/*
 * Five constants, APP_ASSET through BLOCKED, naming a source's kind.
 */
package app.licence2;

public enum SourceKind {

    APP_ASSET,

    NATIVE_NET,

    NATIVE_IMG,

    NATIVE_FILE,

    BLOCKED
}
