/*
 * Builds the settings screen from R.xml.preference and wires six entries looked up by key, each of
 * which must exist in that resource. The path entry only displays a computed folder, and the other
 * five each launch another app or a share action. Every click handler returns true, so the click
 * counts as handled even when the launch fails.
 */
package com.garnovel.whatsappstatussaver.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.whatsappstatussaver.R;
import com.garnovel.whatsappstatussaver.configuration.AppConfig;
import com.garnovel.whatsappstatussaver.utils.MyUtils;
import com.garnovel.whatsappstatussaver.utils.mUtils;

import java.io.File;

public class SettingsFragment extends PreferenceFragment {
    Preference pathPref, ratePref, sharePref, moreAppsPref, privacyPref, contactPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        ratePref = findPreference("rateApp");
        sharePref = findPreference("shareApp");
        moreAppsPref = findPreference("moreApps");
        pathPref = findPreference("mPath");
        privacyPref = findPreference("mPrivacy");
        contactPref = findPreference("mContact");

        // The summary reads DCIM/<foldername> under scoped storage and <foldername> at the storage
        // root otherwise; it is display text only, and nothing here creates the folder.
        String folderName =
                getResources().getString(R.string.foldername);
        String path;
        if(MyUtils.isScopedStorage())
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM) + File.separator + folderName ;
        else
            path =  Environment.getExternalStorageDirectory() + File.separator + folderName ;


        pathPref.setSummary(path);
        ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The market scheme opens the Play Store app; if no app handles it, the web
                    // page for the same package id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                return true;
            }

        });
        contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a bare mailto URI narrows the choice to mail apps; the second
                // setData replaces the first, and the address travels in EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(AppConfig.supportEmail));
                intent.setData(new Uri.Builder().scheme("mailto").build());
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.supportEmail});
                intent.putExtra(Intent.EXTRA_SUBJECT, "[Status Saver Plus] Feedback");
                // The body carries a fixed version string rather than one read from the installed
                // package.
                intent.putExtra(Intent.EXTRA_TEXT,"\n" + "My device info: "+ "\n\n"+ "App version: " + "4.19.310622" + "\n"+ "Feedback:" +"\n");
                // Without a mail app there is nothing to open; the click still counts as handled.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        });
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Any exception, including a malformed or unhandled policy URL, is swallowed.
                try{
                    Uri url = Uri.parse(AppConfig.PRIVACY_POLICY_URL);
                    Intent i = new  Intent(Intent.ACTION_VIEW,url);
                    startActivity(i);
                }
                catch (Exception ignored){
                }
                return true;
            }
        });
        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Shares a Play Store link built from this app's package name through
                // mUtils.shareText.
                mUtils.shareText("Hey, Now You Can Save WA Status With This App\n"
                        +" https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+" \n",getActivity());
                return true;
            }
        });
        moreAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Without a handler for the link, the failure is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + AppConfig.DEVELOPER_ID)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Adds nothing to the inherited view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
