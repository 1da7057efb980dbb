/*
 * Plays the Android side around MainActivity in Robolectric: the storage permission prompt, the
 * documents provider and the folder picker, plus reading and tapping the status grids.
 * startGranted strings these together in first-run order: register the provider, set up the
 * activity, grant storage, then tap the storage dialog's Okay and answer the picker. listed and
 * save both reach grid cells by child index. That works because listed lays the grid out tall
 * enough for every item to get a view.
 */
package com.garnovel.whatsappstatussaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Android's part around the app, played as the system and the user would: for the start and the tests. */
public class Host {
    /**
     * Two entries, matched by the two results that answerPermissions sends back; a request for a
     * different number of permissions would need a different results array.
     */
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Where WhatsApp keeps the statuses: under Android/media from API 30 on. */
    public static File statusesFolder(boolean scoped) {
        // Scoped gives <storage>/Android/media/com.whatsapp/WhatsApp/Media/.Statuses; otherwise it
        // gives <storage>/WhatsApp/Media/.Statuses.
        return new File(Environment.getExternalStorageDirectory(),
                (scoped ? "Android/media/com.whatsapp/" : "") + "WhatsApp/Media/.Statuses");
    }

    public static void registerDocumentsProvider() {
        ProviderInfo info = new ProviderInfo();
        // The external-storage documents authority, so document and tree URIs built on it resolve
        // to this provider.
        info.authority = "com.android.externalstorage.documents";
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    /** The user answers Android's storage permission prompt. */
    public static void answerPermissions(Activity activity, boolean grant) {
        if (grant) {
            // Granting in the application as well makes later permission checks succeed, not only
            // the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // Requires that the activity has already requested permissions; otherwise request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // as Android answers: through the activity's dispatch, which also ends the pending request
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
    }

    /** The user taps Okay on the storage dialog and accepts the picker's initial folder. */
    public static void pickStatusesTree(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        // Assumes the latest shown dialog is the storage dialog, the one with okayButton.
        ShadowDialog.getLatestDialog().findViewById(R.id.okayButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Uri initial = picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // Turns the picker's initial document into a tree URI with the same authority and document
        // id, which is what accepting the initial folder returns.
        Uri tree = DocumentsContract.buildTreeDocumentUri(initial.getAuthority(), DocumentsContract.getDocumentId(initial));
        // The result arrives while the activity is paused and is followed by resume, as when the
        // picker activity closes on top of it.
        controller.pause();
        // The read and persistable grant flags let the app take lasting access to the tree.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the app as a new user would on the first run: storage granted, folder picked. */
    public static ActivityController<MainActivity> startGranted() {
        // Registered before setup, so every document query from setup on reaches the provider.
        registerDocumentsProvider();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        answerPermissions(controller.get(), true);
        pickStatusesTree(controller);
        return controller;
    }

    /** The names that the grid on the current page shows, all of them laid out at once. */
    public static List<String> listed(MainActivity activity) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the fragment of the current page.
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.viewpager + ":" + activity.viewPager.getCurrentItem()).requireView().findViewById(R.id.my_recycler_view_0);
        // RecyclerView creates views only for what fits, so a height of 100000 px leaves room for
        // every row; 50 items at two per row need 25 rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The user taps Save on the named status, in whichever list (images or videos) holds it. */
    public static void save(MainActivity activity, String name) {
        for (int button : new int[]{R.id.btnImage, R.id.btnVideo}) {
            ((android.widget.RadioButton) activity.findViewById(button)).setChecked(true);
            // The child index equals the list position only because listed has just laid out every
            // item.
            int index = listed(activity).indexOf(name);
            if (index >= 0) {
                // Looks up the grid through the activity, which returns the first grid in the view
                // tree.
                RecyclerView grid = activity.findViewById(R.id.my_recycler_view_0);
                grid.getChildAt(index).findViewById(R.id.save_button).performClick();
                return;
            }
        }
    }
}
