/*
 * Holds an image url, a width and an optional source label, with equals and hashCode both covering
 * all three fields, so equal requests act as the same map key.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

public final class ImageRequest {
    public final String from;
    public final int width;
    public final String url;

    public ImageRequest(int width, String url, String from) {
        // url must not be null; from may be null.
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.width = width;
        this.from = from;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageRequest)) {
            return false;
        }
        ImageRequest imageRequest = (ImageRequest) obj;
        if (!Intrinsics.areEqual(this.url, imageRequest.url)) {
            return false;
        }
        if (this.width != imageRequest.width) {
            return false;
        }
        if (!Intrinsics.areEqual(this.from, imageRequest.from)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int urlHash = this.url.hashCode();
        // Combines url, width and from with multiplier 31 in that order; a null from adds 0, which
        // keeps the hash consistent with equals.
        int result = Integer.hashCode(this.width) + (urlHash * 31);
        String from = this.from;
        return (result * 31) + (from == null ? 0 : from.hashCode());
    }

    public final String toString() {
        return "Request(url=" + this.url + ", width=" + this.width + ", from=" + this.from + ")";
    }
}
