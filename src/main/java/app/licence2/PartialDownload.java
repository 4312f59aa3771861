/*
 * Tracks an in-progress write to a part file in dir; abort closes the stream and clears it.
 */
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
        this.dir = dir;
        this.random = new SecureRandom();
    }

    public final void abort() {
        try {
            FileOutputStream stream = this.stream;
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignored) {
        }
        this.stream = null;
        // The fixed incoming.part file is deleted only while no pendingName is set; close failures
        // are ignored so this step still runs.
        if (this.pendingName == null) {
            new File(this.dir, "incoming.part").delete();
        }
    }
}
