/*
 * Serves a thumbnail's PNG bytes by trying a shared in-memory map, then a file in the disk cache
 * directory, then the network. On a disk hit the file's modified time is set from the cache's
 * clock; on a miss, fetch supplies the bytes and the disk write is queued on the background
 * executor. Either way the bytes enter the memory map, which is capped at 32 entries. Load gives
 * NoImage when nothing could be fetched, else a Chunk.
 */
package app.licence2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;
import requests.RequestHeaders;

/* Thumbnails for /img, as PNG: from the memory LRU (32 entries), else from the disk cache (its <key>.img, touched on
   read), else fetched, decoded, scaled down to the asked width and stored in both (the disk write on background). */
public final class LogoLoader {
    public final DiskCache disk;
    public final f0.h0_2 memory;
    public final l1.j_2 limits;
    public final HexCodec codec;
    public final Executor background;

    public LogoLoader(DiskCache disk, f0.h0_2 memory, l1.j_2 limits, HexCodec codec, Executor background) {
        this.disk = disk;
        this.memory = memory;
        this.limits = limits;
        this.codec = codec;
        this.background = background;
    }

    public StreamEvent load(ImageRequest request) {
        // Width is part of the key, so one URL asked at two widths is cached twice.
        String key = HexCodec.encode(request.width + " " + request.url, "logos");
        LinkedHashMap lru = (LinkedHashMap) memory.f;
        byte[] bytes;
        // The map is shared between loads, so each read and write holds its lock.
        synchronized (lru) {
            bytes = (byte[]) lru.get(key);
        }
        if (bytes == null) {
            File file = new File((File) disk.dir, key + ".img");
            try {
                bytes = Files.readAllBytes(file.toPath());
                file.setLastModified(((Number) ((Function0) disk.clock).invoke()).longValue());
            } catch (IOException e) {
                bytes = fetch(request);
                if (bytes == null) {
                    return NoImage.INSTANCE;
                }
                // A copy the lambda can capture, since bytes is reassigned.
                byte[] png = bytes;
                background.execute(() -> disk.put(key, png));
            }
            synchronized (lru) {
                lru.put(key, bytes);
                // Removing the iterator's first key drops the entry that comes first in the map's
                // order.
                if (lru.size() > 32) {
                    Iterator eldest = lru.keySet().iterator();
                    eldest.next();
                    eldest.remove();
                }
            }
        }
        return new Chunk(bytes);
    }

    /* The image (at most 8 MiB) as a PNG no wider than request.width; null when it cannot be fetched or decoded. */
    static byte[] fetch(ImageRequest request) {
        HttpURLConnection connection = null;
        try {
            http.HttpResponse response = NetworkUtils.openWithRedirects(request.url, 10000, 15000,
                new proxy.CallResult(NetworkUtils.classifyHost(request.from, NetworkUtils.defaultMapper)),
                new RequestHeaders(NetworkUtils.defaultUserAgent(), request.from, null, null));
            connection = response.connection;
            if (response.statusCode / 100 != 2) {
                return null;
            }
            byte[] data;
            try (InputStream in = connection.getInputStream()) {
                // Reading one byte past 8 MiB tells an oversized body from one exactly at the
                // limit.
                data = in.readNBytes((8 << 20) + 1);
            }
            Bitmap image = data.length > 8 << 20 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
                return null;
            }
            int width = Math.min(request.width, image.getWidth());
            // Keeps the aspect ratio: a 1000x500 image asked at width 200 becomes 200x100;
            // Math.max keeps at least one row.
            int height = Math.max(1, Math.round(image.getHeight() * (float) width / image.getWidth()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(image, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Connection stays null when opening failed before a response.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
