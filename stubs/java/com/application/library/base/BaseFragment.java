/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * the base of the app's fragments. The fragments inflate their own views in onCreateView and use
 * only the support Fragment API, so nothing is added here.
 */
package com.application.library.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
