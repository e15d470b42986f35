/*
 * Starts an album picker or a camera recorder activity for a Flutter call and answers that call
 * when the activity returns. Only one request may be in flight: the MethodCall and Result are
 * stored before launching, onActivityResult routes by request code, and the answer paths clear the
 * stored pair so the next call can start. Gallery picks are returned as the selected paths
 * directly, while a camera shot is first passed through ImageCompressDelegate and its compressed
 * path returned. Cancellation and camera compression failure both reply with success and a null
 * list rather than an error.
 */
package com.jd.mrd.flutter.plugins.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.weltetia.common.widget.image.UnImageLoader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerDelegate implements PluginRegistry.ActivityResultListener {
    /**
     * Request codes claimed in onActivityResult; these must stay distinct from codes the host
     * activity uses for its own results.
     */
    static final int REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY = 2342;
    static final int REQUEST_CODE_TAKE_IMAGE_WITH_CAMERA = 2343;

    private final Activity activity;

    final String fileProviderName;

    /**
     * Non-null while a request is in flight; setPendingMethodCallAndResult refuses new calls until
     * finishWithSuccess or finishWithError clears it.
     */
    private MethodChannel.Result pendingResult;
    private MethodCall methodCall;

    public static final String TAG = "ImagePickerDelegate";

    public ImagePickerDelegate(final Activity activity, File imageDirectory) {
        this(activity, imageDirectory, null, null);
    }

    /**
     * This constructor can start with a pending result already stored; the public one passes null
     * and starts idle.
     */
    ImagePickerDelegate(final Activity activity, File imageDirectory, MethodChannel.Result result, MethodCall methodCall) {
        this.activity = activity;
        this.fileProviderName = activity.getPackageName() + ".flutter.image_provider";
        this.pendingResult = result;
        this.methodCall = methodCall;
    }

    /**
     * 从相册选择照片
     *
     * @param methodCall
     * @param result
     */
    public void chooseImageFromGallery(MethodCall methodCall, MethodChannel.Result result) {
        // Refusing here leaves the earlier request's stored result untouched.
        if (!setPendingMethodCallAndResult(methodCall, result)) {
            finishWithAlreadyActiveError(result);
            return;
        }
        UnImageLoader.getUnImageLoader().init(1);
        Integer maxPickSize = methodCall.argument("maxPickSize");
        List<String> list = methodCall.argument("paths");
        // Paths sent from Dart become pre-selected entries, each marked picked and checked, so the
        // album opens with them already chosen.
        List<LocalMedia> selectedMedia = new ArrayList<>();
        Log.e("ddd", "paths=====0" + list);
        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(list.get(j));
                Log.e("ddd", "paths===22==" + list.get(j));
                localMedia.setPicked(true);
                localMedia.setChecked(true);
                selectedMedia.add(localMedia);
            }
        }

        AlbumParam albumParam = new AlbumParam();
        albumParam.cameraOrVideoAction = 2;//表示显示相机和视频
        albumParam.loadCameraOrVideo=1;
        // maxPickSize comes straight from the call arguments with no default applied here.
        albumParam.canSelectMediaCount = maxPickSize;//可选择媒体总数量
        albumParam.videoEditorAction = 0;//不需要编辑视频
        albumParam.selectedMedia = selectedMedia;
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra("albumParam", albumParam);
        activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY);
    }

    /**
     * 调用相机拍照
     *
     * @param methodCall
     * @param result
     */
    public void takeImageWithCamera(MethodCall methodCall, MethodChannel.Result result) {
        if (!setPendingMethodCallAndResult(methodCall, result)) {
            finishWithAlreadyActiveError(result);
            return;
        }
        // The recorder hands its photo back in the "photoPath" extra, read in
        // handleCaptureImageResult.
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        VideoParam videoParam = new VideoParam();
        videoParam.recordFunctionControl = 2;//录制功能控制 0=只能录像 1=只能照相 2=照相和录像（默认） (int 型)
        videoParam.needEditorPic = false;//照相功能下,是否需要编辑图片,（false=不需要（默认），true=需要）,需要编辑时支持画笔功能 (bool 型)
        videoParam.editorFunctionControl = 0;
        intent.putExtra("videoParam", videoParam);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_IMAGE_WITH_CAMERA);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning false for unknown codes lets other registered listeners handle them.
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY:
                handleChooseImageResult(resultCode, intent);
                break;
            case REQUEST_CODE_TAKE_IMAGE_WITH_CAMERA:
                handleCaptureImageResult(resultCode, intent);
                break;
            default:
                return false;
        }

        return true;
    }

    private void handleChooseImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns LocalMedia items under the key "selcteMedias"; only their paths
            // are kept, in list order, and they are not compressed.
            List<LocalMedia> selectedMedia = data.getParcelableArrayListExtra("selcteMedias");
            ArrayList<String> stringArrayList = new ArrayList<String>();
            for (LocalMedia media : selectedMedia) {
                stringArrayList.add(media.getPath());
            }
            handleImageResult(stringArrayList);
        } else {
            // A cancelled pick, or OK without data, replies success with null, which Dart receives
            // as null rather than an error.
            finishWithSuccess(null);
        }
    }

    private void handleCaptureImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String photoPath = data.getStringExtra("photoPath");
            ArrayList<String> list = new ArrayList<>();
            list.add(photoPath);
            // Compression runs asynchronously, so the pending result stays set until a callback
            // fires and a pick call arriving meanwhile is refused as already_active. The
            // compressor is built here so its Handler posts back to the thread delivering activity
            // results.
            new ImageCompressDelegate(activity).compress(list, new ImageCompressDelegate.ImageCompressCallback() {
                @Override
                public void onSuccess(ArrayList<String> arrayList) {
                    handleImageResult(arrayList);
                }

                @Override
                public void onFail(String errorMsg) {
                    Log.e(TAG, "" + errorMsg);
                    // A failed compression reaches Dart as success with null, the same as a
                    // cancel.
                    handleImageResult(null);
                }
            });
        } else {
            finishWithSuccess(null);
        }
    }

    private void handleImageResult(List<String> paths) {
        // Guards against a result for these codes arriving with no request stored, such as after
        // the plugin replaced this delegate with a new one.
        if (pendingResult != null) {
            finishWithSuccess(paths);
        } else {
            Log.e(TAG, "Received image from picker that was not requested");
        }
    }

    private boolean setPendingMethodCallAndResult(
            MethodCall methodCall, MethodChannel.Result result) {
        if (this.pendingResult != null) {
            return false;
        }

        this.methodCall = methodCall;
        this.pendingResult = result;
        return true;
    }

    private void finishWithSuccess(List<String> imagePaths) {
        // Exceptions from success are caught and logged so the stored pair is still cleared below;
        // a throw past here would leave the delegate refusing every later call.
        try {
            if (pendingResult != null) {
                pendingResult.success(imagePaths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearMethodCallAndResult();
    }

    /**
     * Answers the refused call; the pending request keeps its result.
     */
    private void finishWithAlreadyActiveError(MethodChannel.Result result) {
        result.error("already_active", "Image picker is already active", null);
    }

    private void finishWithError(String errorCode, String errorMessage) {
        try {
            if (pendingResult != null) {
                pendingResult.error(errorCode, errorMessage, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearMethodCallAndResult();
    }

    private void clearMethodCallAndResult() {
        methodCall = null;
        pendingResult = null;
    }

}
