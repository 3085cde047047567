package com.garnelix.ue.fragments;

import androidx.fragment.app.DialogFragment;

import com.garnelix.ue.R;

public abstract class FullScreenDialogFragment extends DialogFragment {
    public static final String TAG = FullScreenDialogFragment.class.getSimpleName();

    /**
     * Mandatory default constructor for the Fragment manager to recreate the fragment after it's destroyed
     */
    public FullScreenDialogFragment() {
        // This runs before any subclass constructor, so a subclass's own setStyle call replaces
        // this style.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }
}
