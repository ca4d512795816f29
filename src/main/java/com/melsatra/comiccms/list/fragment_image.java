package com.melsatra.comiccms.list;

import androidx.fragment.app.Fragment;

/**
 * Page placeholder the reader collects per picture.
 */
public class fragment_image extends Fragment {
}
