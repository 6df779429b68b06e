/*
 * Opens an input stream for an image address by its scheme: a network GET for http and https, the
 * path for file, the ContentResolver for content, and an IOException for anything else. The caller
 * reads and closes the stream.
 */
package app.music;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the stream of an image URI: http and https URLs, file and content URIs.
 */
public final class ImageDownloader {
    private final Context context;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    public InputStream getStream(String uri) throws IOException {
        String scheme = Uri.parse(uri).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            // A non-200 answer becomes an IOException, so the caller only ever gets the stream of
            // a successful response.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            return connection.getInputStream();
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(Uri.parse(uri).getPath());
        }
        if ("content".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            // openInputStream may return null; that is turned into an IOException like the other
            // failures.
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            return in;
        }
        throw new IOException("Unsupported image URI " + uri);
    }
}
