package functions;

import java.io.File;
import kotlin.jvm.functions.Function1;

/* Sort-key selectors for DiskCache.evict (oldest first): kind 23 = last-modified time, 24 = file name. */
public final class SortKeys implements Function1 {
    public final int kind;

    public SortKeys(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        File file = (File) value;
        return kind == 23 ? (Object) file.lastModified() : file.getName();
    }
}
