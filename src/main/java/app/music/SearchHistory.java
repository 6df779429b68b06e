package app.music;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The search queries that found tracks, kept in SharedPreferences: the last one, which paging and
 * the next start search again, and the recent ones, which fill the search suggestions.
 */
public final class SearchHistory {
    static final String PREFS = "search_history";
    static final String LAST_QUERY = "last_query";
    static final String RECENT = "recent_queries";
    static final int MAX_RECENT = 10;

    private SearchHistory() {
    }

    /** The last saved query as stored (words joined by '+'), or "" before any. */
    public static String getLastQuery(Context context) {
        return prefs(context).getString(LAST_QUERY, "");
    }

    /** Saves the query as the last one and moves it to the front of the recent queries. */
    public static synchronized void saveQuery(Context context, String query) {
        ArrayList<String> recent = stored(context);
        recent.remove(query);
        if (!StringUtils.isEmpty(query)) {
            recent.add(0, query);
        }
        while (recent.size() > MAX_RECENT) {
            recent.remove(recent.size() - 1);
        }
        prefs(context).edit().putString(LAST_QUERY, query).putString(RECENT, String.join("\n", recent)).apply();
    }

    /** The recent queries, newest first, with their words separated by spaces as typed. */
    public static ArrayList<String> getQueries(Context context) {
        ArrayList<String> queries = new ArrayList<>();
        for (String query : stored(context)) {
            queries.add(query.replace('+', ' '));
        }
        return queries;
    }

    private static ArrayList<String> stored(Context context) {
        String recent = prefs(context).getString(RECENT, "");
        return recent.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(recent.split("\n")));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
