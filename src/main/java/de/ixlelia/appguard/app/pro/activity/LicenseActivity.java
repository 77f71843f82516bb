/*
 * Reuses HelpActivity's hosting and up navigation, swapping only the fragment it creates for a
 * LicenseFragment made with false.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.support.v4.app.Fragment;

import de.ixlelia.appguard.app.pro.fragment.LicenseFragment;

/**
 * Shows the license read-only on top of the dashboard.
 */
public class LicenseActivity extends HelpActivity {
    @Override
    protected Fragment createFragment()
    {
        return LicenseFragment.newInstance(false);
    }
}
