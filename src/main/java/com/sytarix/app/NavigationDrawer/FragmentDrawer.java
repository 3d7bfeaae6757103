package com.sytarix.app.NavigationDrawer;

import android.support.v4.app.Fragment;

/**
 * The drawer's fragment type. NavigationActivity holds a field of it; its drawer is the NavigationView.
 */
public class FragmentDrawer extends Fragment {
}
