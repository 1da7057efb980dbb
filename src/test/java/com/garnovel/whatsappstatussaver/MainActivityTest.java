/*
 * Starts MainActivity once in Robolectric and checks the first screen: the toolbar title, the two
 * tabs with their string titles, and that the status folder path names an existing directory.
 */
package com.garnovel.whatsappstatussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.garnovel.whatsappstatussaver.fragment.DownloadFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTitleTabsAndSaveFolder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_home), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab_download), tabs.getTabAt(1).getText());
        // The path must already be a directory after setup, with no permission answer or folder
        // pick played.
        assertTrue(new File(activity.statusFolderPath).isDirectory());
    }
}
