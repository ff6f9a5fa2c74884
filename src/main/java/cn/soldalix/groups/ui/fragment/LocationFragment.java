package cn.soldalix.groups.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The location page of BaseLocation (the intent's latitude, longitude and address). Only its
 * class is in use so far.
 */
public class LocationFragment extends Fragment {
}
