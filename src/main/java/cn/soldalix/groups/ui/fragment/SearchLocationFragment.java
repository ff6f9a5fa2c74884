package cn.soldalix.groups.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The location search page of BaseSearchLocation. Only its class is in use so far.
 */
public class SearchLocationFragment extends Fragment {
}
