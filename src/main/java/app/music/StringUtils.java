package app.music;

/** Small string helpers for queries and stored values. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Trims the query and joins its words with '+', as the services and SearchHistory expect. */
    public static String formatQuery(String query) {
        return query.trim().replaceAll("\\s+", "+");
    }
}
