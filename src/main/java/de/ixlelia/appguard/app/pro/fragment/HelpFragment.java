/*
 * Shows four help pages in a ViewPager with a circle indicator under it. When the host activity
 * implements PageAddedListener, each page selection is passed on to it. Each page is a
 * HelpPageFragment that inflates the layout resource given in its arguments.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.CirclePageIndicator;

import de.ixlelia.appguard.app.pro.R;

public class HelpFragment extends SherlockFragment implements ViewPager.OnPageChangeListener {

	private ViewPager pager;

	public static HelpFragment newInstance() {
		return new HelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		// The pages are fragments nested inside this one, so they are managed by the child
		// fragment manager.
		HelpPagerAdapter adapter = new HelpPagerAdapter(getChildFragmentManager());
		adapter.addPage(R.layout.fragment_help_overview);
        adapter.addPage(R.layout.fragment_help_permissions);
        adapter.addPage(R.layout.fragment_help_monitoring);
        adapter.addPage(R.layout.fragment_help_permissions_management);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		return view;
	}

    /**
     * Fixed to match the four addPage calls in onCreateView, so adding a page means changing both.
     */
    public int getPageCount() {
        return 4;
    }

    /**
     * Before onCreateView has run the pager is null, and the call is ignored.
     */
    public void setCurrentPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index);
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// The position is passed on only if the host activity implements PageAddedListener;
		// otherwise a selection does nothing.
		FragmentActivity parent = getActivity();
		if (parent instanceof PageAddedListener) {
			((PageAddedListener) parent).onPage(position);
		}
	}

	public static class HelpPageFragment extends Fragment {

		/**
		 * The layout id is stored in the arguments bundle because the fragment manager rebuilds a
		 * fragment from its arguments after recreation.
		 */
		public static HelpPageFragment newInstance(int layout) {
			Bundle args = new Bundle();
			args.putInt("layout", layout);
			HelpPageFragment fragment = new HelpPageFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
