/*
 * Lists the failure categories an error can be sorted into; each constant's name field holds its
 * own constant name, sent as an event's cat value.
 */
package app.licence2;

public enum ErrorCategory {
    NETWORK_DOWN("NETWORK_DOWN"),
    PROVIDER_UNREACHABLE("PROVIDER_UNREACHABLE"),
    PROVIDER_HTTP("PROVIDER_HTTP"),
    PROVIDER_REFUSED("PROVIDER_REFUSED"),
    NOT_FOUND("NOT_FOUND"),
    FORMAT_UNSUPPORTED("FORMAT_UNSUPPORTED"),
    DECODER("DECODER"),
    TLS("TLS"),
    UNKNOWN("UNKNOWN");
    
    public final String name;

    ErrorCategory(String name) {
        this.name = name;
    }
}
