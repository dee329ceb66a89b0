/*
 * Fragment with no views or behavior of its own beyond the platform Fragment defaults.
 */
package com.melvivan.utman.ui.fragment;

import android.support.v4.app.Fragment;

public class NullFragment extends Fragment {

    public NullFragment() {
    }

}
