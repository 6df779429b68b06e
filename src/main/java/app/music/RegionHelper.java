package app.music;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;

import com.skylarapps.music.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Where and how the app runs: the offline countries (by SIM), the debuggable flag, the search
 * service's client id, the ad key and the lists of blocked tracks and queries, all from
 * res/values/region.xml.
 */
public class RegionHelper {
    /** The ad network's key for this app. */
    public static final String keyPrimary = "a41e9c07d2b85f36";

    /** True where the device's SIM country is one of the offline countries. */
    public static boolean isAllowed(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso().toLowerCase(Locale.US);
        return loadList(context, "offline_countries").contains(country);
    }

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The search service's client id. */
    public static String getEndpoint(Context context) {
        return context.getString(R.string.search_client_id);
    }

    /** The string-array resource of that name. */
    public static ArrayList<String> loadList(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(id)));
    }

    /** True when a listed entry occurs, in any case, in the track's title or artist. */
    public static boolean isBlocked(ArrayList<String> list, String title, String artist) {
        for (String entry : list) {
            if (contains(title, entry) || contains(artist, entry)) {
                return true;
            }
        }
        return false;
    }

    /** True when the query holds, in any case, one of the blocked query words. */
    public static boolean isBlockedQuery(Context context, String query) {
        for (String entry : loadList(context, "blocked_queries")) {
            if (contains(query, entry)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String entry) {
        return text != null && text.toLowerCase(Locale.US).contains(entry.toLowerCase(Locale.US));
    }
}
