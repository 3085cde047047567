/*
 * Tests, under Robolectric, the permission dialogs as a caller sees them: show() displays a dialog
 * and captures the permission request it launches, answer() returns a result through the activity,
 * and assertAnswerLoggedAndClosed checks the log line and the delayed close. Every test shares one
 * FragmentActivity that is set up when the test instance is built. The dialog is always added
 * under the tag "dialog", which is how later assertions find it.
 */
package com.garnelix.ue.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh, resumed activity and
     * an empty fragment manager.
     */
    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity activity = controller.get();

    /** Shows the dialog as a caller does and returns the OS's permission request. */
    private IntentForResult show(DialogFragment dialog, String permission) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Idling runs the pending fragment transaction, so the dialog is attached and has launched
        // its permission request before the request is read.
        shadowOf(getMainLooper()).idle();
        // Robolectric records the permission request as an activity started for result, so the
        // requested names can be read from its intent.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{permission},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        return request;
    }

    /** Hands the OS's answer back through the activity, as the OS does. */
    private void answer(IntentForResult request, int result) {
        // The result intent copies the request intent, so the permission names come back with the
        // grant results, one result per name.
        Intent data = new Intent(request.intent)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Delivering through the activity's shadow goes through the activity's own result
        // dispatch, not a direct call on the dialog.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Answers: the dialog logs the answer and closes after the short animation. */
    private void assertAnswerLoggedAndClosed(DialogFragment dialog, IntentForResult request, int result,
                                             String tag, String log) {
        answer(request, result);
        // The answer is expected as the tag's second log entry, index 1, not the first.
        assertEquals(log, ShadowLog.getLogsForTag(tag).get(1).msg);
        // 199 ms leaves the dialog showing, and one more millisecond removes it, which pins the
        // close delay at exactly 200 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(dialog.getDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void locationDialogAsksForFineLocationAndClosesWhenGranted() {
        BLEPermissionDialogFragment dialog = BLEPermissionDialogFragment.getInstance(7);
        assertAnswerLoggedAndClosed(dialog, show(dialog, Manifest.permission.ACCESS_FINE_LOCATION),
                PackageManager.PERMISSION_GRANTED, "BLEPermissionDialogFragment", "ACCESS_FINE_LOCATION was granted");
    }

    @Test
    public void storageDialogAsksForReadStorageAndClosesWhenDenied() {
        AlarmPermissionDialogFragment dialog = AlarmPermissionDialogFragment.getInstance(8);
        assertAnswerLoggedAndClosed(dialog, show(dialog, Manifest.permission.READ_EXTERNAL_STORAGE),
                PackageManager.PERMISSION_DENIED, "AlarmPermissionDialogFragment", "READ_EXTERNAL_STORAGE was denied");
    }

    @Test
    public void storageDialogClosesWhenTheAppIsBackgroundedBeforeTheDelayEnds() {
        AlarmPermissionDialogFragment dialog = AlarmPermissionDialogFragment.getInstance(8);
        answer(show(dialog, Manifest.permission.READ_EXTERNAL_STORAGE), PackageManager.PERMISSION_GRANTED);
        // Pausing and stopping before the delay ends checks that the scheduled close still removes
        // the fragment while the activity is in the background.
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void answerForAnotherIdLeavesTheDialogOpen() {
        BLEPermissionDialogFragment dialog = BLEPermissionDialogFragment.getInstance(7);
        show(dialog, Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 9 differs from the id 7 the dialog was built with, so the dialog must
        // ignore this result.
        dialog.onRequestPermissionsResult(9, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A full second is well past the 200 ms close delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.getDialog().isShowing());
    }

    /**
     * The class is public and static so the fragment manager can create it again through its
     * no-argument constructor.
     */
    public static class CallersDialog extends FullScreenDialogFragment {
    }

    @Test
    public void callersDialogIsFullScreen() {
        CallersDialog dialog = new CallersDialog();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(getMainLooper()).idle();
        int flags = dialog.getDialog().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
