/*
 * Empty Fragment subclass that the app's fragments extend, adding no behaviour.
 */
package com.valbevan.rebate.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
