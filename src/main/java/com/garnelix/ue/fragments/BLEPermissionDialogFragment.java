/*
 * Shows a non-cancelable, half-transparent dialog that raises the system prompt for
 * ACCESS_FINE_LOCATION and then closes itself. getInstance stores the request code in the
 * arguments. onStart reads the code back and fires the request, and onRequestPermissionsResult
 * matches that code, logs the outcome and dismisses after the short animation time. The answer is
 * only logged here.
 */
package com.garnelix.ue.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.ue.R;
import com.garnelix.ue.Utils;

public class BLEPermissionDialogFragment extends FullScreenDialogFragment {
    public static final String TAG = BLEPermissionDialogFragment.class.getSimpleName();
    public static final String PARAM_PERMISSION_REQUEST_ID = "permission_id";

    /**
     * Making it non-cancelable keeps back presses and outside taps from closing it before the
     * answer arrives. The ID goes into the arguments so it survives recreation.
     */
    public static BLEPermissionDialogFragment getInstance(int permissionID) {
        BLEPermissionDialogFragment fragment = new BLEPermissionDialogFragment();
        fragment.setCancelable(false);

        Bundle args = new Bundle();
        args.putInt(PARAM_PERMISSION_REQUEST_ID, permissionID);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Mandatory default constructor for the Fragment manager to recreate the fragment after it's destroyed
     */
    public BLEPermissionDialogFragment() {
        // Runs after the parent constructor, so this style replaces the parent's full-screen one.
        setStyle(STYLE_NO_TITLE, R.style.HalfTransparentBlackDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ble_permission_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Falls back to 1 when no ID was stored, the same default the result handler uses, so the
        // codes still match. The prompt is raised on every start.
        int permissionID = getArguments().getInt(PARAM_PERMISSION_REQUEST_ID, 1);

        Log.d(TAG, "Show OS permission dialog. Request ID: " + permissionID);
        // Request user permission to get location
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int permissionID = getArguments().getInt(PARAM_PERMISSION_REQUEST_ID, 1);
        if (requestCode == permissionID) {
            // Anything but exactly one granted entry counts as denied, including the empty array
            // Android delivers when the request is interrupted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "ACCESS_FINE_LOCATION was granted");
            } else {
                // permission denied, boo!
                Log.w(TAG, "ACCESS_FINE_LOCATION was denied");
            }

            // Close the dialog
            Log.d(TAG, "OS permission dialog closed. Close Dialog after animation");
            // Dismiss after a short animation delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Allows dismissal even if the host saved its state during the delay.
                    dismissAllowingStateLoss();
                }
            }, Utils.getAndroidShortAnimationTime(getContext()));
        }
    }
}
