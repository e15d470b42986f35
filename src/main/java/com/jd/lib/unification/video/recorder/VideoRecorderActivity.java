/*
 * Has no screen of its own: onCreate creates a fresh, timestamp-named target file, hands its
 * content URI to the camera app and waits; onActivityResult turns the outcome into this activity's
 * result and finishes. The file is the only state, and it is saved across recreation so the path
 * still points at the same file when the camera returns.
 */
package com.jd.lib.unification.video.recorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jd.unalbumwidget.R;

import java.io.File;

/**
 * Takes a photo with the system camera (ACTION_IMAGE_CAPTURE into a file of the app's pictures
 * folder, shared through the app's FileProvider) and returns the file's path under the extra
 * "photoPath". A cancelled or empty shot returns RESULT_CANCELED.
 */
public class VideoRecorderActivity extends Activity {
    public static final String EXTRA_VIDEO_PARAM = "videoParam";
    public static final String EXTRA_PHOTO_PATH = "photoPath";
    private static final String STATE_PHOTO = "photo";
    private static final int REQUEST_CAPTURE = 1;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps its earlier file and does not start the camera again, since
        // the first request is still pending.
        if (savedInstanceState != null) {
            photo = new File(savedInstanceState.getString(STATE_PHOTO));
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera writes through this content URI, not the raw path; the grant flags let it
        // write to it and read from it.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".flutter.image_provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.unalbum_no_camera, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO, photo.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A camera may answer OK without writing; a missing or empty file has length 0 and counts
        // as a cancel.
        if (resultCode == RESULT_OK && photo.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHOTO_PATH, photo.getAbsolutePath()));
        } else {
            // Deleted so a cancelled shot leaves no empty file in the pictures folder.
            photo.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
