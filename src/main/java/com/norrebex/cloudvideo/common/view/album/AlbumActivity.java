/*
 * Loads every image path from the MediaStore into a list and shows it in a grid with a check box
 * in each cell. The checked list is the shared state. It is seeded from the caller's paths,
 * toggled by grid taps within the limit, read by each cell to set its box, and returned as-is on
 * confirm.
 */
package com.norrebex.cloudvideo.common.view.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's pictures in a grid; the user ticks up to "limit" of them and confirms.
 */
public class AlbumActivity extends Activity {
    private final List<String> photos = new ArrayList<>();
    private ArrayList<String> checked;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        // Without a limit extra the picker allows 9 pictures.
        limit = getIntent().getIntExtra(Album.KEY_LIMIT, 9);
        ArrayList<String> given = getIntent().getStringArrayListExtra(Album.KEY_CHECKED);
        // This is a copy, so ticking here never changes the caller's list, and a null extra starts
        // the list empty.
        checked = given == null ? new ArrayList<String>() : new ArrayList<>(given);
        // Only the DATA column is read, which holds each picture's file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        ((TextView) findViewById(R.id.tv_title)).setText("相册");
        // Back closes without setResult, so the caller gets RESULT_CANCELED and no data.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the paths in the order they were ticked, with the caller's given paths
                // first.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Album.KEY_RESULT, checked));
                finish();
            }
        });
        final GridView grid = (GridView) findViewById(R.id.album_grid);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Cells are recycled, so the image and the box are set again on every call;
                // otherwise a reused view would keep another picture's state.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.album_item, parent, false);
                }
                String path = photos.get(position);
                Glide.with(AlbumActivity.this).load(new File(path)).centerCrop()
                        .into((ImageView) view.findViewById(R.id.album_img));
                ((CheckBox) view.findViewById(R.id.album_check)).setChecked(checked.contains(path));
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // A ticked path can always be unticked, even at the limit. With limit 3 and 3
                // ticked, tapping a fourth picture shows the toast and changes nothing.
                if (checked.contains(path)) {
                    checked.remove(path);
                } else if (checked.size() >= limit) {
                    Toast.makeText(AlbumActivity.this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
                } else {
                    checked.add(path);
                }
                // Redraws the visible cells so their boxes match the list again.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
