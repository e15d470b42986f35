/*
 * Builds a single-screen image picker on a GridView. onCreate reads the AlbumParam, sets up the
 * confirm button and then loads images once the read permission is held or has been asked for;
 * loadImages fills paths, the adapter draws one cell per path and each tap calls toggle. The
 * checked list is the shared state: the adapter reads it to mark cells, toggle edits it, and the
 * confirm button returns it as it stands. Thumbnails are decoded downsampled and kept in a small
 * cache keyed by path.
 */
package com.jd.lib.unification.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.unalbumwidget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore, newest first), starts with the media of
 * {@link AlbumParam#selectedMedia} checked, lets the user check up to
 * {@link AlbumParam#canSelectMediaCount}, and returns the checked media, in the order they were
 * checked, under the extra "selcteMedias". Back returns RESULT_CANCELED.
 */
public class PhotoAlbumActivity extends Activity {
    public static final String EXTRA_ALBUM_PARAM = "albumParam";
    public static final String EXTRA_SELECTED_MEDIAS = "selcteMedias";
    private static final int REQUEST_READ_IMAGES = 1;
    private static final int THUMB_SIZE = 240;

    /**
     * File paths from the media store's DATA column, in the query's order; the adapter's positions
     * index this list.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Kept in the order of checking and matched to cells by path only.
     */
    private final ArrayList<LocalMedia> checked = new ArrayList<>();
    /**
     * No sizeOf override, so the limit counts entries: up to 60 bitmaps, whatever their size.
     */
    private final LruCache<String, Bitmap> thumbs = new LruCache<>(60);
    /**
     * Stays 1 unless the parameter gives a positive count.
     */
    private int maxCount = 1;
    private TextView confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unalbum_activity_photo_album);
        AlbumParam param = getIntent().getParcelableExtra(EXTRA_ALBUM_PARAM);
        if (param != null) {
            if (param.canSelectMediaCount != null && param.canSelectMediaCount > 0) {
                maxCount = param.canSelectMediaCount;
            }
            if (param.selectedMedia != null) {
                // Preselected media are taken without checking maxCount, so the list may start
                // larger than the limit; toggle then only allows unchecking until it drops below
                // it.
                checked.addAll(param.selectedMedia);
            }
        }
        confirm = findViewById(R.id.unalbum_confirm);
        findViewById(R.id.unalbum_back).setOnClickListener(v -> finish());
        confirm.setOnClickListener(v -> {
            // Returns the list object itself; preselected entries keep the flags they arrived
            // with, and new ones are checked but not picked.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED_MEDIAS, checked));
            finish();
        });
        adapter = new MediaAdapter();
        ((GridView) findViewById(R.id.unalbum_grid)).setAdapter(adapter);
        updateConfirm();

        String permission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
        // Before API 23 the permission is granted at install, so no request is needed.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_IMAGES) {
            // Without the grant the media store still lists the app's own images.
            loadImages();
        }
    }

    private void loadImages() {
        // Cleared so that a second load replaces the list rather than appending to it.
        paths.clear();
        // Newest first by date added, which counts in seconds; _ID breaks ties between images
        // added in the same second.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        findViewById(R.id.unalbum_empty).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private int indexOfChecked(String path) {
        for (int i = 0; i < checked.size(); i++) {
            if (path.equals(checked.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(String path) {
        int index = indexOfChecked(path);
        if (index >= 0) {
            checked.remove(index);
        } else if (checked.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.unalbum_max_tip, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setChecked(true);
            checked.add(media);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirm.setText(getString(R.string.unalbum_confirm, checked.size(), maxCount));
    }

    private Bitmap thumbnail(String path) {
        Bitmap bitmap = thumbs.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving again keeps both sides at least 240: a
            // 4000x3000 image stops at 8, since 4000/16 is 250 but 3000/16 is 187, and decodes to
            // 500x375.
            while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                    && options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            // A file that cannot be decoded gives null, which is not cached, so it is tried again
            // on the next draw.
            if (bitmap != null) {
                thumbs.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.unalbum_item_media, parent, false);
            final String path = paths.get(position);
            ((ImageView) view.findViewById(R.id.unalbum_photo)).setImageBitmap(thumbnail(path));
            view.findViewById(R.id.unalbum_check).setSelected(indexOfChecked(path) >= 0);
            // Set again on each bind because recycled views come back with the listener of their
            // earlier path.
            view.setOnClickListener(v -> toggle(path));
            return view;
        }
    }
}
