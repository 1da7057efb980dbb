/*
 * Runs the app once in Robolectric on a 360×640 dp xhdpi screen, fed with real files, and reports
 * what a user would see. Files from the folder named by the statuses property are copied into the
 * scoped statuses folder, and Host.startGranted plays the first run. The test prints the title,
 * the tabs and the listed names, and draws the window into a PNG. It then taps Save on any named
 * statuses through Host.save and lists the Downloads tab through Host.listed.
 */
package com.garnovel.whatsappstatussaver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: runs the app in Robolectric as Android would, with the files of the folder named by
 * -Dstatuses copied into WhatsApp's statuses folder, then prints the screen and writes a screenshot;
 * -Dsave=a.jpg,b.mp4 taps Save on those statuses before the Downloads tab is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Always uses the scoped layout under Android/media, whatever SDK the run uses.
        File statuses = Host.statusesFolder(true);
        statuses.mkdirs();
        // A path that is not a folder gives null from listFiles, and then nothing is copied.
        File[] given = new File(System.getProperty("statuses", "")).listFiles();
        for (File file : given != null ? given : new File[0]) {
            if (file.isFile()) {
                File copy = Files.copy(file.toPath(), new File(statuses, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES).toFile();
                // Each copy keeps its source file's modification time.
                copy.setLastModified(file.lastModified());
            }
        }
        MainActivity activity = Host.startGranted().get();

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        System.out.println("Tabs: " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText());
        System.out.println("Status tab, images: " + Host.listed(activity));
        View screen = activity.getWindow().getDecorView();
        // 720×1280 pixels is the configured 360×640 dp at xhdpi's factor of 2.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        // Runs queued main-thread work before drawing.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        ((RadioButton) activity.findViewById(R.id.btnVideo)).setChecked(true);
        // Printed after the video button is checked, which switches the status grid to the video
        // list.
        System.out.println("Status tab, videos: " + Host.listed(activity));
        // Names are separated by commas; a name found in neither list is passed over.
        for (String name : System.getProperty("save", "").split(",")) {
            Host.save(activity, name);
        }
        // Switches to page 1, the saved files, and runs pending work so its grid is filled before
        // listing.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        System.out.println("Downloads tab: " + Host.listed(activity));
    }
}
