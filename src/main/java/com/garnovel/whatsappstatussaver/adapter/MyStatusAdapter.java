/*
 * Binds DataModel items into grid cells, each with a thumbnail, a name and a Save button, and
 * copies a status into the save folder when Save is tapped. onBindViewHolder uses the type string
 * to decide whether to decode a picture and whether to show Save. save finds the folder through
 * DownloadFragment.saveFolder and opens the source through uriOf, so one path serves both file
 * paths and content URIs. The item list is held by reference, not copied, so later changes show
 * only once the adapter is notified or replaced.
 */
package com.garnovel.whatsappstatussaver.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garnovel.whatsappstatussaver.R;
import com.garnovel.whatsappstatussaver.fragment.DownloadFragment;
import com.garnovel.whatsappstatussaver.utils.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Grid of statuses. type is "image" or "video" for the Status tab, whose items each have a Save
 * button, or "saved" for the Downloads tab, which offers no save. Pictures show as themselves;
 * videos, and anything that does not decode, as a plain placeholder with their name.
 */
public class MyStatusAdapter extends RecyclerView.Adapter<MyStatusAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DataModel> items;
    /**
     * Only "video" and "saved" are tested for; any other value, such as "image", decodes
     * thumbnails and shows Save.
     */
    private final String type;

    public MyStatusAdapter(Context context, ArrayList<DataModel> items, String type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    /**
     * Looks up the cell's views once per holder, so rebinding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final Button saveButton;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            name = view.findViewById(R.id.name);
            saveButton = view.findViewById(R.id.save_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataModel item = items.get(position);
        holder.name.setText(item.name);
        // Holders are reused, so the previous picture is cleared first; otherwise a failed decode
        // or a video would keep another status's image.
        holder.thumbnail.setImageBitmap(null);
        // Videos skip decoding. In the saved list every file is tried, and a video there decodes
        // to null and keeps the placeholder.
        if (!type.equals("video")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, a sixteenth of the pixels: a 1080×1920
            // picture becomes 270×480.
            options.inSampleSize = 4;
            try (InputStream in = context.getContentResolver().openInputStream(uriOf(item.path))) {
                holder.thumbnail.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
            } catch (IOException | RuntimeException ignored) {
                // the placeholder stays
            }
        }
        // The saved list hides Save, since its files already sit in the save folder.
        holder.saveButton.setVisibility(type.equals("saved") ? View.GONE : View.VISIBLE);
        // The listener is set again on every bind, so a reused holder saves the item it now shows,
        // not the one it held before.
        holder.saveButton.setOnClickListener(view -> save(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A string starting with "content:" is parsed as a URI as it stands; anything else is taken as
     * a file path, so "/sdcard/a.jpg" becomes a file URI for that path.
     */
    static Uri uriOf(String path) {
        return path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    /** Copies the status, keeping its name, into the save folder that the Settings screen shows. */
    void save(DataModel item) {
        // The result of mkdirs is not checked; a folder that cannot be made surfaces as the output
        // stream's failure and its toast.
        File folder = DownloadFragment.saveFolder(context);
        folder.mkdirs();
        // The output file takes the status's own name, so a file of that name in the folder is
        // overwritten and saving twice keeps one copy.
        try (InputStream in = context.getContentResolver().openInputStream(uriOf(item.path));
             OutputStream out = new FileOutputStream(new File(folder, item.name))) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            Toast.makeText(context, context.getString(R.string.saved_to, folder), Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            // RuntimeException lands here too, so a null stream or a bad URI ends in a toast with
            // the exception text instead of a crash.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
