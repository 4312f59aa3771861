package app.licence2;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;

public final class PartialDownload {
    public final File dir;
    public final SecureRandom random;
    public FileOutputStream stream;
    public long written;
    public String pendingName;

    public PartialDownload(File dir) {
        SecureRandom random = new SecureRandom();
        this.dir = dir;
        this.random = random;
    }

    /**
     * Close errors are ignored and the stream is always dropped. incoming.part is deleted only
     * when no pendingName is set.
     */
    public final void abort() {
        try {
            FileOutputStream fo = this.stream;
            if (fo != null) {
                fo.close();
            }
        } catch (Exception ignored) {
        }
        this.stream = null;
        if (this.pendingName == null) {
            new File(this.dir, "incoming.part").delete();
        }
    }
}
