package app.music;

import java.util.Comparator;

/**
 * Compares memory cache keys ("url_WxH") by their image URL only, so one image at two sizes is equal.
 */
public final class KeyComparator implements Comparator<String> {

    @Override
    public int compare(String key1, String key2) {
        return imageOf(key1).compareTo(imageOf(key2));
    }

    private static String imageOf(String key) {
        int index = key.lastIndexOf('_');
        return index < 0 ? key : key.substring(0, index);
    }
}
