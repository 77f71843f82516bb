/*
 * Runs the first-run flow unless the "license_accepted" preference is set. It shows the license
 * with Back and Next buttons, then swaps in the help pager and steps through its pages, opening
 * the dashboard past the last one. currentPage is -1 while the license is shown and otherwise
 * holds the help page index; updateButtons derives button visibility and labels from it and
 * pageCount. The license fragment's toggle enables Next, and onPage reports the help pager's
 * current page back here.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.fragment.HelpFragment;
import de.ixlelia.appguard.app.pro.fragment.LicenseFragment;
import de.ixlelia.appguard.app.pro.fragment.PageAddedListener;
import de.ixlelia.appguard.app.pro.fragment.OnToggleListener;

public class MainActivity extends SherlockFragmentActivity implements Button.OnClickListener, PageAddedListener, OnToggleListener {
    private HelpFragment helpFragment;
    private int currentPage = -1;
    private int pageCount;
    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!this.isLicenseAccepted(prefs)) {
            helpFragment = HelpFragment.newInstance();
            // pageCount is read from the fragment before it is attached, because the bounds checks
            // in onClick need it from the first click.
            pageCount = helpFragment.getPageCount();

            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, LicenseFragment.newInstance(true));
            ft.commit();

            this.updateButtons();
        } else {
            this.openDashboard();
        }
    }

    private void openDashboard()
    {
        Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean isLicenseAccepted(SharedPreferences prefs)
    {
        return prefs.getBoolean("license_accepted", false);
    }

    @Override
    public void onToggle(boolean isChecked)
    {
        // Next stays disabled until the license toggle reports checked, and it is disabled again
        // when the toggle is cleared.
        nextButton.setEnabled(isChecked);
    }

    @Override
    public void onPage(int currentItem)
    {
        currentPage = currentItem;
        updateButtons();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.back_button:
                currentPage--;
                updateButtons();

                // Make sure, the fragment is initialized and exists
                if (currentPage >= 0 && currentPage < pageCount) {
                    helpFragment.setCurrentPage(currentPage);
                }
                break;
            case R.id.next_button:
                // The first Next leaves the license: the help fragment replaces it before the
                // index moves to page 0.
                if (currentPage == -1) {
                    // Replace the license with the help pages
                    FragmentTransaction ft;
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, helpFragment);
                    ft.commit();
                }

                currentPage++;
                updateButtons();

                // Make sure, the fragment is initialized and exists
                if (currentPage >= 0 && currentPage < pageCount) {
                    helpFragment.setCurrentPage(currentPage);
                } else if (currentPage >= pageCount) {
                    // Example with three help pages: Next on page 2, labelled finish, makes
                    // currentPage 3, which is past the last page, so the dashboard opens and this
                    // activity finishes.
                    this.openDashboard();
                }
                break;
        }
    }

    private void updateButtons()
    {
        // Back is hidden on the license and on the first help page, so a Back click always starts
        // from page 1 or later.
        if (currentPage <= 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        if (currentPage >= pageCount - 1) {
            nextButton.setText(R.string.finish);
        } else {
            nextButton.setText(R.string.next);
        }
    }
}
