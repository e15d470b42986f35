/*
 * Compresses a batch of image files from a Flutter call and answers with the paths of the results.
 * onMethodCall stores the pending result and the expected count. compressImages then clears the
 * output folder and starts Luban, and each success is posted through mHandler, which collects
 * paths until the count is met. A failure answers the batch at once with an error and lowers the
 * count, so the remaining successes close the batch without a second reply. registerWith must run
 * first, because it sets the static context that compressImages reads.
 */
package com.galvevo.image_compress_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * ImageCompressPlugin
 */
public class ImageCompressPlugin implements MethodChannel.MethodCallHandler {

    private static final int COMPRESS_WHAT = 1;
    /**
     * Application context set by registerWith; compressImages uses it to find the external files
     * directory and to start Luban.
     */
    static Context mContext;
    private String mDstDirPath;//图片保存文件夹路径
    private List<String> mPaths = new ArrayList<>();
    private MethodChannel.Result mResult;
    /**
     * Number of paths still expected for the current batch; each failure lowers it by one, so it
     * matches the successes that can still arrive.
     */
    private int mNeedCount;
    private boolean mFailed;//本批已因失败回复
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the plugin; success paths reach the shared list only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPRESS_WHAT) {
                String path = (String) msg.obj;
                mPaths.add(path);
                // Replies once exactly mNeedCount paths have arrived, unless a failure has already
                // answered the batch. Paths are listed in completion order, not input order.
                if (mPaths.size() == mNeedCount) {
                    if (!mFailed) {
                        mResult.success(mPaths);
                    }
                    // Clearing the result ends the batch, so the next compressImages call is
                    // accepted.
                    mResult = null;
                }
            }
        }
    };

    public static void registerWith(PluginRegistry.Registrar registrar) {
        mContext = registrar.context().getApplicationContext();
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "image_compress_plugin");
        channel.setMethodCallHandler(new ImageCompressPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("compressImages")) {
            // Only one batch may be pending; a call made while one is compressing is refused.
            if (mResult != null) {
                result.error("already_active", "Image compression is already in progress", null);
                return;
            }
            mResult = result;
            mFailed = false;
            mPaths.clear();
            ArrayList<String> imagePathList = (ArrayList) call.arguments;
            // A null or empty list is answered with an empty list.
            if (imagePathList == null || imagePathList.isEmpty()) {
                mResult = null;
                result.success(new ArrayList<String>());
                return;
            }
            mNeedCount = imagePathList.size();
            compressImages(imagePathList);
        } else {
            result.notImplemented();
        }
    }

    private void compressImages(ArrayList<String> imagePathList) {
        // Output goes to a JDCompress folder under the app's external files directory, and files
        // already there are deleted, so outputs from an earlier batch do not survive a new call.
        File externalFilesDir = mContext.getExternalFilesDir(null);
        File outDir = new File(externalFilesDir, "JDCompress");
        if (!outDir.exists()) {
            outDir.mkdirs();
        } else {
            cleanFiles(outDir);
        }
        mDstDirPath = outDir.getAbsolutePath();
        Luban.with(mContext)
                .load(imagePathList)
                .ignoreBy(80)
                .setTargetDir(mDstDirPath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // The predicate returns false for an empty path or a name ending in .gif
                        // in any letter case.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        mHandler.sendMessage(mHandler.obtainMessage(COMPRESS_WHAT, file.getPath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The first failure answers the batch; it ends once its other images are done.
                        mNeedCount--;
                        if (!mFailed) {
                            mFailed = true;
                            mResult.error(e.getMessage(), null, null);
                        }
                        // Example: three images where one fails after two successes; the count
                        // drops to 2, which matches the two collected paths, so the batch ends
                        // here. If the failure comes first, the handler ends the batch after the
                        // second success instead.
                        if (mPaths.size() == mNeedCount) {
                            mResult = null;
                        }
                    }
                }).launch();
    }

    // 删除文件夹下的所有文件
    void cleanFiles(File file) {
        for (File childFile : file.listFiles()) {
            // Only regular files are deleted; subfolders stay in place.
            if (childFile != null && childFile.isFile()) {
                childFile.delete();
                Log.w("compressImages", "compressImages,cleanFiles:" + childFile);
            }
        }
    }
}
