package app.licence2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import functions.SortKeys;
import kotlin.collections.ArraysKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Size-capped file cache with one {@code .img} file per key.
 *
 * <p>Writes go through a temp file and a rename, and each write sets the file timestamp. The
 * total size is tracked in memory after one lazy {@code listFiles} scan; once it exceeds the cap,
 * files are deleted in sorted order until the total fits again.
 */
public final class DiskCache {
    public long size;
    public final Object clock;
    public final Object dir;

    public DiskCache(long size, String dir, String clock) {
        this.dir = dir;
        this.size = size;
        this.clock = clock;
    }

    public DiskCache(File dir) {
        // A size of -1 means the total is not yet known. The first put scans the directory.
        TimeSource clock = new TimeSource(0);
        this.dir = dir;
        this.clock = clock;
        this.size = -1L;
        dir.mkdirs();
        // drop temp files left by interrupted writes
        File[] files = dir.listFiles(new FileSuffixFilter(0));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public synchronized void put(String key, byte[] value) {
        long after;
        // 52428800 bytes is 50 MiB, the same as the cap. Larger values are dropped without any
        // error.
        if (value.length > 52428800L) return;               // never cache an oversized object
        if (this.size < 0) {                                // lazy first scan
            File[] files = ((File) this.dir).listFiles(new FileSuffixFilter(2));
            File[] existing = files == null ? new File[]{} : files;
            long total = 0;
            for (File file : existing) total += file.length();
            after = total;
            this.size = after;
        }
        long sizeBefore = this.size;
        // If the directory has vanished, it is recreated and the size reset to 0, since its files
        // are gone.
        if (!((File) this.dir).isDirectory()) {
            ((File) this.dir).mkdirs();
            this.size = 0L;
        }
        File target = new File((File) this.dir, key.concat(".img"));
        // Subtracting the old length makes an overwrite count only the difference. Replacing 10 MB
        // with 12 MB adds 2 MB.
        long oldLen = target.isFile() ? target.length() : 0;
        File tmp = new File((File) this.dir, key + ".tmp");
        // Writing to .tmp first means a half-written file never carries the .img name. A failed
        // write leaves the old entry in place.
        try { try (FileOutputStream out = new FileOutputStream(tmp)) { out.write(value); } }
        catch (IOException io) { tmp.delete(); return; }
        // If the rename fails, the target is deleted and the rename retried once.
        if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target); }
        target.setLastModified(((Number) ((Function0) this.clock).invoke()).longValue()); // LRU lastAccess/touch
        long current = this.size;
        // Example: size 48 MB, oldLen 0, new 4 MB gives 52 MB, which is over the cap and triggers
        // evict.
        after = Math.max(0L, (current >= 0L ? current : sizeBefore) - oldLen) + value.length;
        this.size = after;
        if (after > 52428800L) { evict(); }           // reclaim overshoot
    }

    public void evict() {
        File[] files = ((File) this.dir).listFiles(new FileSuffixFilter(1));
        Object[] ordered = files;
        if (ordered == null) {
            return;
        }
        long total = 0L;
        for (int i = 0; i < ordered.length; i++) {
            total += files[i].length();
        }
        if (total > 52428800L) {
            // Files are deleted in the order given by these two sort keys.
            Function1[] selectors = {new SortKeys(23), new SortKeys(24)};
            Comparator order = ComparisonsKt.compareBy(selectors);
            if (ordered.length != 0) {
                ordered = Arrays.copyOf(ordered, ordered.length);
                if (ordered.length > 1) {
                    Arrays.sort(ordered, order);
                }
            }
            for (File file : (List<File>) (List) ArraysKt.asList(ordered)) {
                // A failed delete leaves total unchanged and moves on. The loop stops at the first
                // file once total fits.
                if (total > 52428800L) {
                    long length = file.length();
                    if (file.delete()) {
                        total -= length;
                    }
                    continue;
                }
                break;
            }
        }
        // After deletions, the in-memory size is replaced by the measured total.
        this.size = total;
    }
}
