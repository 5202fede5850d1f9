/*
 * Backs the family album list. setGetFamilyAlbumResult takes each page the album screen fetches
 * and keeps two lists aligned by position: the entries, and one Image list per entry in the
 * caller's imagesList. So entry i's pictures are imagesList.get(i), and getView fills a reused row
 * from both lists. Deleting an entry only sends the request; the reply goes to the handler passed
 * in, and the adapter does not remove the row itself.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.view.photoView.Image;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.HttpFunction;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMFamilyCircleEntity;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetFamilyAlbumResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Album entries, one row each: the uploader, the text, the time and the pictures. The uploader
 * can delete their own entry; the reply goes to the album screen's handler.
 */
public class AdapterFamilyPhoto extends BaseAdapter {
    private final TextView tvNoInfo;
    private final Activity activity;
    /**
     * The caller owns this list and this adapter fills it; it must stay in step with entries,
     * index for index.
     */
    private final List<List<Image>> imagesList;
    private final Handler handler;
    private final List<CSMFamilyCircleEntity> entries = new ArrayList<>();

    public AdapterFamilyPhoto(TextView tvNoInfo, Activity activity, List<List<Image>> imagesList, Handler handler) {
        this.tvNoInfo = tvNoInfo;
        this.activity = activity;
        this.imagesList = imagesList;
        this.handler = handler;
    }

    /**
     * Page 1 replaces what is shown; a later page is added below it.
     */
    public void setGetFamilyAlbumResult(GetFamilyAlbumResult result) {
        // Reads the current page number from FamilyPhotoFragment's static field, so that screen
        // must update the field before passing in a result. Page 1 (or 0) clears both lists, while
        // page 2 appends below what is already shown.
        if (FamilyPhotoFragment.pageIndex <= 1) {
            entries.clear();
            imagesList.clear();
        }
        for (CSMFamilyCircleEntity entry : result.getFamilyCircleInfo()) {
            entries.add(entry);
            List<Image> images = new ArrayList<>();
            // An entry without photo URLs still gets an empty list, which keeps the two lists
            // aligned.
            if (entry.getPhotoUrls() != null) {
                for (String url : entry.getPhotoUrls()) {
                    images.add(new Image(url));
                }
            }
            imagesList.add(images);
        }
        // The no-info text shows only when no entries exist after this page; an empty later page
        // leaves it hidden.
        tvNoInfo.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_family_photo, parent, false);
        }
        final CSMFamilyCircleEntity entry = entries.get(position);
        // uploadTime is read as milliseconds since the epoch and shown as year-month-day
        // hours:minutes.
        Glide.with(activity).load(entry.getUserUrl()).into((ImageView) view.findViewById(R.id.photo_user_icon));
        ((TextView) view.findViewById(R.id.photo_user_name)).setText(entry.getUsername());
        ((TextView) view.findViewById(R.id.photo_description)).setText(entry.getDescription());
        ((TextView) view.findViewById(R.id.photo_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA).format(new Date(entry.getUploadTime())));
        LinearLayout pictures = (LinearLayout) view.findViewById(R.id.photo_images);
        // Rows are reused, so the previous entry's pictures must be removed before this entry's
        // are added.
        pictures.removeAllViews();
        for (Image image : imagesList.get(position)) {
            ImageView picture = new ImageView(activity);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 gives each picture an equal share of the row: three pictures
            // take a third each, all 200 pixels high.
            pictures.addView(picture, new LinearLayout.LayoutParams(0, 200, 1));
            Glide.with(activity).load(image.getUrl()).into(picture);
        }
        View delete = view.findViewById(R.id.photo_delete);
        final AppConfig config = AppConfig.getInstance(activity);
        // Only the uploader sees the delete control; the check compares the logged-in user's GUID
        // with the entry's uploader id.
        delete.setVisibility(config.getUserGUID().equals(entry.getUploadUserId()) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setMessage("确定删除这条相册吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the user GUID, group GUID, entry id and password, and the
                                // result is delivered to the handler given to the constructor.
                                HttpFunction.getInstance().delFamilyCircleInfo(handler, config.getUserGUID(),
                                        config.getGrpGUID(), entry.getId(), config.getUserLoginPassword());
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        return view;
    }
}
