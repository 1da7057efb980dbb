/*
 * Shows the media in one status folder as a two-column grid, split into an image list and a video
 * list that two radio buttons switch between. onCreateView reads the shared preferences, picks the
 * source and prepares the interstitial ad. The source is a saved document-tree URI when
 * MyUtils.isScopedStorage() holds, otherwise a fixed folder under external storage. onResume then
 * calls loadMedia, which clears the shared images and videos lists and hands the folder to
 * displayFiles or displayDocumentFiles. Those sort entries newest first, split them by extension
 * and set a fresh MyStatusAdapter on the RecyclerView. onCreateView must run before onResume,
 * because the preferences, views and ad are set only there.
 */
package com.garnovel.whatsappstatussaver.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnovel.whatsappstatussaver.R;
import com.garnovel.whatsappstatussaver.adapter.MyStatusAdapter;
import com.garnovel.whatsappstatussaver.configuration.AppConfig;
import com.garnovel.whatsappstatussaver.utils.DataModel;
import com.garnovel.whatsappstatussaver.utils.MyUtils;
import com.garnovel.whatsappstatussaver.utils.PurchasePref;
import com.garnovel.whatsappstatussaver.utils.mUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyStatusFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    TextView emptyView;
    RadioButton imageButton;
    RadioButton videoButton;
    MyStatusAdapter adapter;
    SharedPreferences preferences;
    /**
     * Tree URI read from the "main_uri" preference and used only under scoped storage; a string of
     * five characters or fewer is treated as no folder chosen.
     */
    Uri uri;
    DocumentFile documentDir;
    File statusDir;
    private InterstitialAd interstitialAd;
    /**
     * Path relative to the external storage root; onCreateView fills it in only when storage is
     * not scoped.
     */
    public String folderPath = "";

    /**
     * Both display methods and the radio listeners share these lists, and each adapter is built
     * over these same objects, so clearing them and notifying the adapter empties the grid.
     */
    ArrayList<DataModel> images = new ArrayList<>();
    ArrayList<DataModel> videos = new ArrayList<>();


    /**
     * Returns null for a non-directory, otherwise whatever listFiles gives, sorting only when
     * there are two or more entries. Comparing rhs to lhs puts the largest lastModified first:
     * times 100 and 200 come out as 200, 100.
     */
    public static File[] listFilesSorted(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 1) {
                Arrays.sort(files, new Comparator<File>() {

                    // Newest first
                    @Override
                    public int compare(File lhs, File rhs) {
                        return Long.compare(rhs.lastModified(), lhs.lastModified());
                    }
                });
            }
            return files;
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(MyUtils.isScopedStorage()){
            uri = Uri.parse(preferences.getString("main_uri", ""));
            Log.e("TAG", "onResume: uri "+uri.toString() );
            if(uri.toString().length() <= 5  ){
                return;
            }
        }
        loadMedia();
    }

    /**
     * Appends to images and videos without clearing them, so loadMedia has to clear first or each
     * file would be listed again.
     */
    void displayFiles(File mydir, RecyclerView recyclerView) {
        Log.e("TAG", "funDisplayfiles: called" );
        File[] files = listFilesSorted(mydir);
        // The empty view follows the raw entry count, so a folder holding only subfolders or other
        // file types hides it even though both lists stay empty.
        if (files.length != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
        for (int i = 0; i < files.length; i++) {
            // The image pattern is tried before the video pattern, both anchored at the end of the
            // absolute path; a non-empty result from mUtils.findMatch counts as a match, and
            // entries matching neither are skipped.
            if (!files[i].isDirectory()&& !mUtils.findMatch(files[i].getAbsolutePath(), "((\\.jpg|\\.png|\\.gif|\\.jpeg|\\.bmp)$)").isEmpty()) {
                images.add(new DataModel(files[i].getAbsolutePath(), files[i].getName()));
            }
            else if (!files[i].isDirectory()&& !mUtils.findMatch(files[i].getAbsolutePath(),
                    "((\\.mp4|\\.webm|\\.ogg|\\.mpK|\\.avi|\\.mkv|\\.flv|\\.mpg|\\.wmv|" +
                    "\\.vob|\\.ogv|\\.mov|\\.qt|\\.rm|\\.rmvb|\\.asf|\\.m4p|\\.m4v|" +
                    "\\.mp2|\\.mpeg|\\.mpe|\\.mpv|\\.m2v|\\.3gp|\\.f4p|\\.f4a|\\.f4b|\\.f4v)$)").isEmpty()) {
                videos.add(new DataModel(files[i].getAbsolutePath(), files[i].getName()));
            }

        }
        // The first adapter follows whichever button is already checked, so the chosen tab is kept
        // across reloads.
        if (imageButton.isChecked()) {
            adapter = new MyStatusAdapter(getContext(), images, "image");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MyStatusAdapter(getContext(), videos, "video");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Each load sets these listeners again, replacing the earlier ones; a switch builds a new
        // adapter over the same list object rather than changing the data.
        imageButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                adapter = new MyStatusAdapter(getContext(), images, "image");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        videoButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                adapter = new MyStatusAdapter(getContext(), videos, "video");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Ads are requested in onCreateView only for users without a purchase, so for
                // others isLoaded stays false and nothing is shown.
                if(interstitialAd != null){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }
            }
        });

    }

    /**
     * Same flow as displayFiles for a document tree: entries are matched on their content URI
     * string, and that string becomes the DataModel path, so the adapter receives content URIs
     * rather than file paths.
     */
    void displayDocumentFiles(DocumentFile mydir, RecyclerView recyclerView){
        Log.e("TAG", "funDisplayfiles: called." );
        DocumentFile[] files = mydir.listFiles();
        // Newest lastModified first, the same order listFilesSorted gives.
        Arrays.sort(files, (lhs, rhs) -> Long.compare(rhs.lastModified(), lhs.lastModified()));
        if (files.length != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
        for (DocumentFile file: files){
            if (!file.isDirectory()&& !mUtils.findMatch(file.getUri().toString(), "((\\.jpg|\\.png|\\.gif|\\.jpeg|\\.bmp)$)").isEmpty()) {
                images.add(new DataModel(file.getUri().toString(), file.getName()));
                Log.e("TAG", "Status Fragment: uri each: "+file.getUri() );
            }
            else if (!file.isDirectory()&& !mUtils.findMatch(file.getUri().toString(),
                    "((\\.mp4|\\.webm|\\.ogg|\\.mpK|\\.avi|\\.mkv|\\.flv|\\.mpg|\\.wmv|" +
                            "\\.vob|\\.ogv|\\.mov|\\.qt|\\.rm|\\.rmvb|\\.asf|\\.m4p|\\.m4v|" +
                            "\\.mp2|\\.mpeg|\\.mpe|\\.mpv|\\.m2v|\\.3gp|\\.f4p|\\.f4a|\\.f4b|\\.f4v)$)").isEmpty()) {
                videos.add(new DataModel(file.getUri().toString(), file.getName()));
            }
        }
        if (imageButton.isChecked()) {
            adapter = new MyStatusAdapter(getContext(), images, "image");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MyStatusAdapter(getContext(), videos, "video");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // In this path the ad appears when the video tab is already selected at load time and
            // no purchase is recorded; the video listener below shows no ad.
            PurchasePref purchasePref = new PurchasePref(requireContext());
            if(!purchasePref.isPurchased()){
                if(interstitialAd != null){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }
            }
        }
        imageButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                adapter = new MyStatusAdapter(getContext(), images, "image");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        videoButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                adapter = new MyStatusAdapter(getContext(), videos, "video");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Both lists are cleared before anything else, so calling this on every onResume does not
     * duplicate entries. If the folder is missing, it returns with the lists empty and the adapter
     * told of it.
     */
    public void loadMedia() {

        // From Android M on, WRITE_EXTERNAL_STORAGE must already be granted; if it is not, the
        // lists stay cleared, nothing is displayed and no permission is requested here.
        int sdkInt = Build.VERSION.SDK_INT;
        Log.e("TAG", "funLoadMedia: " );
        if (MyUtils.isScopedStorage()) {
            // Read the statuses through the document tree saved in the preferences
            if (uri.toString().length() <= 5)
                return;
            // Builds a document for the root of the tree named by the stored URI.
            documentDir = DocumentFile.fromTreeUri(requireContext(), uri);
            images.clear();
            videos.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            if(!documentDir.isDirectory())
                return;

            if (sdkInt < Build.VERSION_CODES.M) {
                displayDocumentFiles(documentDir,recyclerView);
            }
            else if (sdkInt >= Build.VERSION_CODES.M  && ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                displayDocumentFiles(documentDir,recyclerView);
            }
        }
        else{
            // Resolves to the external storage root joined with folderPath, here
            // WhatsApp/Media/.Statuses with a trailing separator.
            statusDir = new File(Environment.getExternalStorageDirectory() + File.separator + folderPath + File.separator);
            images.clear();
            videos.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            if(!statusDir.isDirectory())
                return;

            if (sdkInt < Build.VERSION_CODES.M) {
                displayFiles(statusDir,recyclerView);
            }
            else if (sdkInt >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                displayFiles(statusDir,recyclerView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_status_list, viewGroup, false);
        // The preferences file name comes from a string resource, and "main_uri" in it is expected
        // to hold the status folder's tree URI.
        preferences = requireActivity().getSharedPreferences(getResources().getString(R.string.pref_appname),
                Context.MODE_PRIVATE);
        if(MyUtils.isScopedStorage()){
            uri = Uri.parse(preferences.getString("main_uri", ""));

        }
        else {
            this.folderPath = "WhatsApp/Media/.Statuses";
        }


        recyclerView = view.findViewById(R.id.my_recycler_view_0);
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = view.findViewById(R.id.isEmptyList);
        imageButton = view.findViewById(R.id.btnImage);
        videoButton = view.findViewById(R.id.btnVideo);
        // The ad object is created for every user, but loadAd is called only for those without a
        // purchase.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);


        PurchasePref purchasePref = new PurchasePref(requireContext());
        if(!purchasePref.isPurchased()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // After each close a new ad is requested unless one is already loading or loaded, so a
            // later video view can show one again.
            interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
        }

        return view;
    }
}
