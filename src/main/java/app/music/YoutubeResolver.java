package app.music;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Asks the video service for a video's info (form-encoded fields) and returns the address of its
 * first stream, the "url" field of the first entry of "url_encoded_fmt_stream_map", or null when
 * the service gives none.
 */
public class YoutubeResolver {

    static final String INFO_URL = "http://www.youtube.com/get_video_info?video_id=";

    public static String resolve(String id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(INFO_URL + id).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            input.close();
            String streams = field(body.toString("UTF-8"), "url_encoded_fmt_stream_map");
            return streams == null ? null : field(streams.split(",")[0], "url");
        } finally {
            connection.disconnect();
        }
    }

    /** The decoded value of one field of a form-encoded text, or null when it is missing or empty. */
    static String field(String form, String name) throws Exception {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name) && equals < pair.length() - 1) {
                return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return null;
    }
}
