package de.ixlelia.appguard.app.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A help page that only inflates the layout resource passed to newInstance.
 */
public class HelpFragment$HelpPageFragment extends Fragment {

		public static HelpFragment$HelpPageFragment newInstance(int layout) {
			Bundle args = new Bundle();
			// The layout id is kept in the arguments so it survives when the fragment is
			// recreated.
			args.putInt("layout", layout);
			HelpFragment$HelpPageFragment fragment = new HelpFragment$HelpPageFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A missing "layout" key yields 0 from getInt.
			View viewToShow = inflater.inflate(getArguments().getInt("layout"), container, false);
			return viewToShow;
		}
	}
