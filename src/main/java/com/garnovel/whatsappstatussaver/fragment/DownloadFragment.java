/*
 * Shows the files of the save folder as a two-column grid on the Downloads page and reloads it
 * each time the page resumes. saveFolder is the one rule for the folder's location. It is shared
 * with MyStatusAdapter.save, which writes there, and with the Settings screen, which shows the
 * path. loadDownloads refills the shared list and gives the grid a fresh "saved" adapter, so saved
 * items never show a Save button.
 */
package com.garnovel.whatsappstatussaver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnovel.whatsappstatussaver.R;
import com.garnovel.whatsappstatussaver.adapter.MyStatusAdapter;
import com.garnovel.whatsappstatussaver.utils.DataModel;
import com.garnovel.whatsappstatussaver.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;

/** Lists the saved statuses, newest first, in the Status tab's grid. */
public class DownloadFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is why loadDownloads checks it before touching any view.
     */
    RecyclerView recyclerView;
    TextView emptyView;
    ArrayList<DataModel> saved = new ArrayList<>();

    /** The save folder, by the rule that the Settings screen shows it. */
    public static File saveFolder(Context context) {
        // On API 30 and up the folder sits in the public DCIM directory, below that at the storage
        // root; either way its name comes from the foldername string.
        File root = MyUtils.isScopedStorage()
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                : Environment.getExternalStorageDirectory();
        return new File(root, context.getString(R.string.foldername));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the status-list layout and then hides the parent of its image toggle, because
        // this page lists every saved file in one grid.
        View view = inflater.inflate(R.layout.fragment_status_list, container, false);
        ((View) view.findViewById(R.id.btnImage).getParent()).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.my_recycler_view_0);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        emptyView = view.findViewById(R.id.isEmptyList);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files saved from the other page since this one last
        // showed.
        loadDownloads();
    }

    public void loadDownloads() {
        if (recyclerView == null) {
            return;
        }
        saved.clear();
        File[] files = MyStatusFragment.listFilesSorted(saveFolder(requireContext()));
        // A null listing leaves the list empty, so the empty view shows.
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped; only plain files become items.
                if (file.isFile()) {
                    saved.add(new DataModel(file.getAbsolutePath(), file.getName()));
                }
            }
        }
        emptyView.setVisibility(saved.isEmpty() ? View.VISIBLE : View.GONE);
        // Sets a new adapter each time rather than notifying the old one, which shares the same
        // list.
        recyclerView.setAdapter(new MyStatusAdapter(getContext(), saved, "saved"));
    }
}
