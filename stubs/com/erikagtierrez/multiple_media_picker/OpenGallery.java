// Stand-in for erikagtierrez MultipleMediaPicker (com.erikagtierrez.multiple_media_picker.OpenGallery):
// lists the device's images and/or videos (MediaStore, newest first, as Gallery.mode asks) with a
// check mark each; a tap goes to the app's app.gallery.GalleryItemClickListener, which toggles the
// item in the library's static selection lists. "Done" returns RESULT_OK to Gallery unless more
// than Gallery.maxSelection items are chosen.
package com.erikagtierrez.multiple_media_picker;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.gallery.GalleryItemClickListener;

public class OpenGallery extends Activity {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public static List<Boolean> selected = new ArrayList<>();
    public static ArrayList<String> imagesSelected = new ArrayList<>();

    public final List<String> mediaList = new ArrayList<>();
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Gallery.title != null) {
            setTitle(Gallery.title);
        }
        if (Gallery.mode != 3) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA);
        }
        if (Gallery.mode != 2) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA);
        }
        selected.clear();
        for (String path : mediaList) {
            selected.add(imagesSelected.contains(path));
        }

        final ClickListener listener = new GalleryItemClickListener(this);
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) { };
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v, holder.getAdapterPosition());
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Each row shows the media file's path as checked text, where the library's picker
                // shows thumbnails.
                CheckedTextView text = (CheckedTextView) holder.itemView;
                text.setText(mediaList.get(position));
                text.setChecked(selected.get(position));
            }

            @Override
            public int getItemCount() {
                return mediaList.size();
            }
        };

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setId(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Gallery.maxSelection > 0 && imagesSelected.size() > Gallery.maxSelection) {
                    Toast.makeText(OpenGallery.this, "Select at most " + Gallery.maxSelection, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void query(Uri uri, String column) {
        Cursor cursor = getContentResolver().query(uri, new String[]{column}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    mediaList.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
