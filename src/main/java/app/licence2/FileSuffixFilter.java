package app.licence2;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * {@link FileFilter} that accepts regular files by name suffix: {@code .tmp} for mode 0,
 * {@code .img} for any other mode.
 */
public final class FileSuffixFilter implements FileFilter {
    public final int mode;

    public FileSuffixFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean accept(File file) {
        // Directories and other non-regular entries are always rejected, whatever their name.
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        // Any nonzero mode selects .img. DiskCache passes both 1 and 2.
        String suffix = this.mode == 0 ? ".tmp" : ".img";
        return StringsKt.endsWith(name, suffix, false);
    }
}
