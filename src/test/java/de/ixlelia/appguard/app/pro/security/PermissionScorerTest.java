/*
 * A Robolectric test of PermissionScorer, which is built from two raw resources. Permissions are
 * scored by risk category, each category sums a halving series of points, and the total is scaled
 * so nine points equal ten. Permissions absent from the list and a null set score zero. The full
 * list must score just under ten.
 */
package de.ixlelia.appguard.app.pro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import de.ixlelia.appguard.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PermissionScorerTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /**
     * Test names are short forms, and the prefix makes them full permission names before scoring.
     */
    private double score(PermissionScorer scorer, String... permissions) {
        Set<String> set = new HashSet<String>();
        for (String permission : permissions) {
            set.add("android.permission." + permission);
        }
        return scorer.computeScore(set);
    }

    @Test
    public void listedPermissionsScoreByCategoryWithHalvingUpToTen() throws Exception {
        PermissionScorer scorer = new PermissionScorer(resources.openRawResource(R.raw.riskscore),
                resources.openRawResource(R.raw.permissions));

        // Permissions missing from the list count nothing.
        assertEquals(0, score(scorer, "BIND_JOB_SERVICE", "READ_MEDIA_IMAGES"), 0);
        assertEquals(0, scorer.computeScore(null), 0);
        // SMS and contacts: 2, 1, 0.5 ... of 9 points
        assertEquals(2 / 9. * 10, score(scorer, "READ_SMS"), 1e-9);
        // Two, one and a half point for three SMS and contacts permissions sum to 3.5, which is
        // 3.5 / 9 * 10, about 3.89.
        assertEquals(3.5 / 9 * 10, score(scorer, "READ_SMS", "SEND_SMS", "READ_CONTACTS"), 1e-9);
        // High and medium risk share one halving series: 1.5, 0.75 ...
        assertEquals(2.25 / 9 * 10, score(scorer, "ACCESS_FINE_LOCATION", "RECORD_AUDIO"), 1e-9);
        // Any other listed permission: 1, 0.5, 0.25 ...
        assertEquals(1.75 / 9 * 10, score(scorer, "INTERNET", "VIBRATE", "CAMERA"), 1e-9);

        Set<String> all = new HashSet<String>();
        BufferedReader list = new BufferedReader(new InputStreamReader(resources.openRawResource(R.raw.permissions)));
        for (String line = list.readLine(); line != null; line = list.readLine()) {
            all.add("android.permission." + line);
        }
        // Each series only approaches its limit: 2 + 1 + 0.5 ... tends to 4, 1.5 + 0.75 ... to 3,
        // and 1 + 0.5 ... to 2, together 9, so the scaled maximum stays below 10.
        double max = scorer.computeScore(all);
        assertTrue("score of every permission: " + max, max > 9.9 && max < 10);
    }
}
