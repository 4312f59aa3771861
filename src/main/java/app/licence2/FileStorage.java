package app.licence2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import kotlin.text.StringsKt;

public final class FileStorage {

    /**
     * Lowercase only; isValidHash accepts exactly these, so every randomHexId result passes it.
     */
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * True only for exactly 32 chars from 0-9 and a-f; null, uppercase and other lengths fail. ':'
     * follows '9' and 'g' follows 'f'.
     */
    public static boolean isValidHash(String hash) {
        if (hash == null || hash.length() != 32) {
            return false;
        }

        for (int index = 0; index < hash.length(); index++) {
            char value = hash.charAt(index);
            boolean digit = '0' <= value && value < ':';
            boolean hex = 'a' <= value && value < 'g';
            if (!digit && !hex) {
                return false;
            }
        }

        return true;
    }

    public static String sanitizeFileName(String fileName) {
        // Keep only safe visible text in file names.
        String safeName = StringsKt.substringAfterLast(fileName, '/', fileName);
        safeName = StringsKt.substringAfterLast(safeName, '\\', safeName);
        safeName = StringsKt.trim(removeControlCharacters(safeName)).toString();

        // Limit name length before saving.
        if (safeName.length() <= 80) {
            return safeName;
        }

        return safeName.substring(0, 80);
    }

    private static String removeControlCharacters(String value) {
        // Drop all control characters from the name.
        StringBuilder safeName = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            // Only DEL (127) and chars below 32 are removed; all others, including non-ASCII,
            // stay.
            if (character != 127) { } else { continue; }
            if (character < 32) { continue; }
            safeName.append(character);
        }

        return safeName.toString();
    }

    /**
     * Never throws: returns the bytes counted plus either a hash or "TOO_LARGE", "EMPTY" or
     * "READ". Overlapping calls on one directory share local.part.
     */
    public static DiskCache saveStream(
            InputStream streamIn,
            File filesDir
    ) {
        SecureRandom secureRandomGenerator = new SecureRandom();

        // Count the bytes read so far.
        long byteCount = 0L;
        filesDir.mkdirs();

        // Write bytes from the stream to a temporary local.part file.
        File partFile = new File(filesDir, "local.part");
        try {
            // false truncates a part file left by an earlier call.
            try (FileOutputStream stream = new FileOutputStream(partFile, false)) {
                byte[] buffer = new byte[64 * 1024];
                while (true) {
                    int count = streamIn.read(buffer);
                    if (count < 0) { break; }

                    // Stop reading if the file is larger than 32 MB.
                    byteCount += count;
                    // The limit is 33,554,432 bytes, checked before writing, so the file never
                    // exceeds it; the reported count may be up to 65,536 over.
                    if (byteCount > 32L * 1024L * 1024L) {
                        partFile.delete();
                        return new DiskCache(byteCount, null, "TOO_LARGE");
                    }

                    // Save the bytes we already read.
                    stream.write(buffer, 0, count);
                }
            }

            if (byteCount == 0L) {
                partFile.delete();
                return new DiskCache(byteCount, null, "EMPTY");
            }

            // Move the complete file from the temporary name to a random hex name.
            String hash = randomHexId(secureRandomGenerator);
            File finalFile = new File(filesDir, hash);

            if (partFile.renameTo(finalFile)) {
                return new DiskCache(byteCount, hash, null);
            }
            partFile.delete();
            return new DiskCache(byteCount, null, "READ");
        } catch (Exception error) {
            partFile.delete();
            return new DiskCache(byteCount, null, "READ");
        }
    }

    /**
     * Only 32 hex chars reach File, so no separator or ".." can leave filesDir; missing files and
     * directories are ignored.
     */
    public static void deleteFile(File filesDir, String hash) {
        // Delete the stored file if the name is a valid id.
        File toDeleteFile = null;
        if (isValidHash(hash)) {
            File localFile = new File(filesDir, hash);
            if (localFile.isFile()) { toDeleteFile = localFile; }
        }

        if (toDeleteFile != null) {
            toDeleteFile.delete();
        }
    }

    public static String randomHexId(SecureRandom secureRandomGenerator) {
        // Build a random id from 16 random bytes.
        byte[] bytes = new byte[16];
        secureRandomGenerator.nextBytes(bytes);
        StringBuilder randomFileHash = new StringBuilder(32);

        for (int index = 0; index < bytes.length; index++) {
            // Convert each byte into two hex characters.
            int value = bytes[index];
            // Bytes are signed, so & 15 drops the sign bits: 0xA7 is -89; -89 >> 4 is -6, & 15
            // gives 10 ('a'); -89 & 15 gives 7, so "a7".
            randomFileHash.append(hexDigits[value >> 4 & 15]);
            randomFileHash.append(hexDigits[value & 15]);
        }

        return randomFileHash.toString();
    }
}
