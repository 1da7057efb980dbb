/*
 * Robolectric tests that start MainActivity, answer its storage permission request through Host,
 * and check what the status list shows. fill builds a fixture folder whose file ages fix the
 * expected order, and assertListsSplitNewestFirst flips the image and video buttons and checks
 * each listing against that order. The cases cover the picked tree, the plain folder taken when
 * SDK_INT is forced to 29, the dialogs after a denial, and saved copies shown in the Downloads
 * tab.
 */
package com.garnovel.whatsappstatussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnovel.whatsappstatussaver.fragment.DownloadFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Storage access, the Status tab, saving, and the Downloads tab. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /** Images and videos with their ages in minutes, a text file and a subfolder named like a picture. */
    static void fill(File folder) throws Exception {
        // A directory named like a picture; no expected list contains it, so listings must skip
        // folders whatever their extension.
        new File(folder, "album.jpg").mkdirs();
        Object[][] files = {{"old.jpg", 40}, {"new.png", 10}, {"mid.mp4", 30}, {"fresh.3gp", 5}, {"notes.txt", 1}};
        for (Object[] file : files) {
            File f = new File(folder, (String) file[0]);
            Files.write(f.toPath(), ("bytes of " + file[0]).getBytes());
            // Back-dates each file by its age in minutes, using long math. fresh.3gp is 5 minutes
            // old and mid.mp4 is 30, so newest first gives fresh.3gp then mid.mp4. notes.txt is
            // the newest of all yet is never listed, so only image and video types count.
            f.setLastModified(System.currentTimeMillis() - 60_000L * (Integer) file[1]);
        }
    }

    static void assertListsSplitNewestFirst(MainActivity activity) {
        // Images are expected before any button is touched, so the image filter is the one the
        // screen starts with.
        assertEquals(Arrays.asList("new.png", "old.jpg"), Host.listed(activity));
        ((RadioButton) activity.findViewById(R.id.btnVideo)).setChecked(true);
        assertEquals(Arrays.asList("fresh.3gp", "mid.mp4"), Host.listed(activity));
        ((RadioButton) activity.findViewById(R.id.btnImage)).setChecked(true);
        // Switching back must give exactly the same two images, so each switch yields a fresh list
        // rather than one with entries added.
        assertEquals(Arrays.asList("new.png", "old.jpg"), Host.listed(activity));
    }

    @Test
    public void scopedStorageListsThePickedTree() throws Exception {
        fill(Host.statusesFolder(true));
        assertListsSplitNewestFirst(Host.startGranted().get());
    }

    @Test
    public void statusTabReselectedBeforeAFolderIsPicked() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerPermissions(activity, true);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // Leaves the Status tab and returns to it before any folder is granted; the list must stay
        // empty and the test must not throw.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals(0, Host.listed(activity).size());
    }

    @Test
    public void plainFolderBelowApi30AndEmptyView() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to 29 for the below-API-30 plain-folder path; the finally block restores
        // it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            File folder = Host.statusesFolder(false);
            folder.mkdirs();
            var controller = Robolectric.buildActivity(MainActivity.class).setup();
            Host.answerPermissions(controller.get(), true);
            // A pause and resume makes the activity read the folder again; while the folder is
            // still empty, the empty view must be visible.
            controller.pause().resume();
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.isEmptyList).getVisibility());
            fill(folder);
            controller.pause().resume();
            assertListsSplitNewestFirst(controller.get());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void deniedPermissionIsAskedAgainThenSettings() {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With a rationale advised, a denial leads to the explain-then-ask-again path instead of
        // the settings offer.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Host.answerPermissions(activity, false);
        AlertDialog allow = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow the permissions", shadowOf(allow).getMessage().toString());
        // Kept so the later assertNotSame can prove that a second request was made.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        allow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the dialog that the click leads to is shown before it is read.
        ShadowLooper.idleMainLooper();
        // Android advises a rationale: the app explains, then asks again
        androidx.appcompat.app.AlertDialog rationale = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We need permissions for this app.", ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // denied for good: the app offers its settings page
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        Host.answerPermissions(activity, false);
        // Drops earlier started intents so the next one read is the intent sent by the dialog's
        // button.
        shadowOf(activity).clearNextStartedActivities();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void savedStatusesAreCopiedAndListedInDownloads() throws Exception {
        File statuses = Host.statusesFolder(true);
        fill(statuses);
        MainActivity activity = Host.startGranted().get();
        Host.save(activity, "old.jpg");
        Host.save(activity, "mid.mp4");
        File saved = DownloadFragment.saveFolder(activity);
        for (String name : new String[]{"old.jpg", "mid.mp4"}) {
            // Byte equality with the source shows that a save copies the content and not just the
            // name.
            assertArrayEquals(Files.readAllBytes(new File(statuses, name).toPath()), Files.readAllBytes(new File(saved, name).toPath()));
        }
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        List<String> listed = Host.listed(activity);
        assertEquals(2, listed.size());
        // Compared as sets, since the order in which saved files are listed is not checked.
        assertEquals(new java.util.HashSet<>(Arrays.asList("old.jpg", "mid.mp4")), new java.util.HashSet<>(listed));
    }
}
