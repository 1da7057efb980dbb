/*
 * Drives MainActivity's menu, back button and session count in Robolectric and checks what each
 * one starts or shows. Every test begins from a freshly set-up activity whose start-up launches
 * are cleared. click taps one menu item, runs pending work, and returns the activity it started,
 * or null. The settings test also builds SettingsActivity on its own to inspect the preference
 * fragment, since a started intent is only recorded, not run.
 */
package com.garnovel.whatsappstatussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.garnovel.whatsappstatussaver.configuration.AppConfig;
import com.garnovel.whatsappstatussaver.fragment.DownloadFragment;
import com.garnovel.whatsappstatussaver.utils.ExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The menu's screens and links, the exit dialog and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the launches made during setup, so click returns only what the tapped item
        // started.
        shadowOf(activity).clearNextStartedActivities();
    }

    Intent click(int item) {
        shadowOf(activity).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowsTheSavePathAndLinks() {
        assertEquals(SettingsActivity.class.getName(), click(R.id.action_settings).getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The path summary must equal DownloadFragment.saveFolder, the same folder that saving
        // writes to.
        assertEquals(DownloadFragment.saveFolder(settings).getPath(), fragment.findPreference("mPath").getSummary());
        // Pairs each preference key with the data its click must start with; share starts a
        // chooser, which carries no data.
        String[][] links = {{"rateApp", "market://details?id=" + settings.getPackageName()},
                {"moreApps", "https://play.google.com/store/apps/developer?id=" + AppConfig.DEVELOPER_ID},
                {"mPrivacy", AppConfig.PRIVACY_POLICY_URL}, {"mContact", "mailto:"}, {"shareApp", null}};
        for (String[] link : links) {
            Preference preference = fragment.findPreference(link[0]);
            // Calls the click listener directly, as a tap on the preference would.
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            assertEquals(link[1], shadowOf(settings).getNextStartedActivity().getDataString());
        }
        // From here an intent that no app handles fails the start, so Contact must still return
        // true when no mail app is present.
        shadowOf(settings.getApplication()).checkActivities(true);
        Preference contact = fragment.findPreference("mContact");
        assertTrue(contact.getOnPreferenceClickListener().onPreferenceClick(contact));
    }

    @Test
    public void guideTellsHowToUseTheApp() {
        assertEquals(GuideActivity.class.getName(), click(R.id.action_guide).getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(guide.getString(R.string.guide_text), text.getText().toString());
    }

    @Test
    public void moreAppsWhatsAppAndShareLinks() throws Exception {
        // More apps opens the store page of this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), click(R.id.action_more).getDataString());
        // Share starts a chooser, and the text of the wrapped intent ends with this app's id.
        Intent share = click(R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + activity.getPackageName()));

        // With the package absent, nothing starts and a toast says so.
        assertEquals(null, click(R.id.action_whatsapp));
        assertEquals("Whatsapp not install on your device!", ShadowToast.getTextOfLatestToast());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package is enough for the item to launch it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        assertEquals(whatsApp, click(R.id.action_whatsapp).getComponent());
    }

    @Test
    public void backAsksBeforeExitingAndShowsTheNativeAd() {
        // Setup loads nativeAd, so the exit dialog shows its headline.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertEquals(activity.nativeAd.getHeadline(), ((TextView) dialog.findViewById(R.id.native_ad_headline)).getText());
        dialog.findViewById(R.id.stay_button).performClick();
        // Stay closes the dialog and leaves the activity running.
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogShowsOnTheThirdSession() {
        // The @Before start is session 1, so the loop runs sessions 2 and 3. Shown dialogs
        // accumulate across starts, so a count of 0 and then 1 means one rating dialog, on the
        // third start only.
        for (int session = 2; session <= 3; session++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            long shown = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof RatingDialog).count();
            assertEquals("session " + session, session == 3 ? 1 : 0, shown);
        }
    }
}
