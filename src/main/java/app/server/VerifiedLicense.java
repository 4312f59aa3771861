package app.server;

/* A request that passed the pairing server's connection checks: method, path and body. */
public final class VerifiedLicense {
    public String method;
    public String path;
    public byte[] body;
}
