/*
 * Checks RegionHelper under Robolectric: isAllowed follows the SIM country, isBlocked tests a list
 * loaded from resources against a track's title or artist in any case, and isBlockedQuery rejects
 * a query that holds a listed word.
 */
package app.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The region rules: the SIM country decides the offline mode; blocked tracks and queries. */
@RunWith(RobolectricTestRunner.class)
public class RegionHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineOnlyWhereTheSimCountryIsListed() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        assertFalse(RegionHelper.isAllowed(context));
        shadowOf(telephony).setSimCountryIso("GB");
        assertTrue(RegionHelper.isAllowed(context));
        // Changing the SIM country once more turns the answer back to false, so isAllowed reads
        // the country on every call rather than once.
        shadowOf(telephony).setSimCountryIso("fr");
        assertFalse(RegionHelper.isAllowed(context));
    }

    @Test
    public void blacklistMatchesTitleOrArtistInAnyCase() {
        ArrayList<String> list = RegionHelper.loadList(context, "dmca_blacklist");
        assertTrue(RegionHelper.isBlocked(list, "Night Call", "VELVET SIRENS"));
        // A listed name inside the title is enough to block the track, even with an empty artist.
        assertTrue(RegionHelper.isBlocked(list, "Marco Delane - Live", ""));
        assertFalse(RegionHelper.isBlocked(list, "Night Drive", "Ana Reyes"));
        // A title that holds only part of a listed name is not blocked, and a null artist raises
        // no exception.
        assertFalse(RegionHelper.isBlocked(list, "Velvet", null));
    }

    @Test
    public void blockedQueriesHoldAListedWord() {
        // The listed word is found whatever its case and wherever it sits in the query.
        assertTrue(RegionHelper.isBlockedQuery(context, "night drive LEAKED"));
        assertTrue(RegionHelper.isBlockedQuery(context, "lanterns full album"));
        assertFalse(RegionHelper.isBlockedQuery(context, "night drive"));
    }
}
