/*
 * Computes a file's MD5 hex digest in a static method. An instance holds only a context.
 */
package hash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashHelper {
    public final Context context;

    public HashHelper(Context context) {
        this.context = context;
    }

    // The MD5 of the file's content, in lower-case hex.
    public static String computeHash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time and feeds in only the bytes actually read, so a short last
            // chunk is not padded. An empty file gives the digest of no input.
            for (int read; (read = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // A negative byte is formatted as its unsigned value (-1 gives ff), so the result is
            // always 32 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
