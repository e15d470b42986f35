/*
 * Compresses lists of image files on a background thread and reports the new paths back on the
 * thread that built the delegate. All work runs on one executor shared by every instance, so tasks
 * from all callers run one at a time in submit order. Each outcome is posted to a Handler, so
 * replies and list updates happen on the creating thread. The channel variant submits one task per
 * image and answers a MethodChannel.Result. The callback variant runs all images in one task and
 * reports to an ImageCompressCallback, and both write through ImageUtil.compressImage into a
 * common folder on external storage.
 */
package com.jd.mrd.flutter.plugins.imagepicker;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCompressDelegate {

    /**
     * The callback variant passes this message to onFail both for an empty output path and for an
     * exception.
     */
    public static final String COMPRESS_ERROR = "压缩图片出错请重试";
    private final Activity activity;
    // 压缩线程池
    private static ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Created with no looper argument, so it binds to the constructing thread's looper and the
     * constructor must run on a thread that has one.
     */
    private Handler mHandler;
    /**
     * Per instance: set once a reply has gone out, after which later tasks of the same call return
     * without compressing; read on the worker and written on both threads, hence the synchronized
     * accessors.
     */
    private boolean finished;

    public ImageCompressDelegate(Activity activity) {
        mHandler = new Handler();
        this.activity = activity;
    }

    /**
     * Submits one task per image. Replies once, with success when every image is done or with an
     * error on the first exception. A null or empty imageList is answered with an empty list.
     */
    public void compress(MethodCall methodCall, final MethodChannel.Result result) {
        final ArrayList<String> list = methodCall.argument("imageList");
        if (list != null && !list.isEmpty()) {
            // Success needs exactly needCount posted adds; e.g. three paths give three tasks, and
            // the third post brings resultList.size() to 3 and replies.
            final int needCount = list.size();
            // Only touched inside posted runnables, so every add runs on the handler thread and
            // needs no lock.
            final List<String> resultList = new ArrayList<>();
            final String dstDirPath = this.getCommonCompressDir();
            Iterator<String> iterator = list.iterator();

            while (iterator.hasNext()) {
                String imagePath = iterator.next();
                mThreadPool.submit(new Runnable() {
                    public void run() {
                        if (ImageCompressDelegate.this.isFinished()) {
                            return;
                        }
                        try {
                            // compressImage returns null or an empty string instead of throwing
                            // for an unreadable source or a failed write; such values are added
                            // like any path and still count toward needCount.
                            final String dstFilePath = ImageUtil.compressImage(imagePath, dstDirPath, 0, 0);
                            ImageCompressDelegate.this.mHandler.post(new Runnable() {
                                public void run() {
                                    resultList.add(dstFilePath);
                                    if (resultList.size() == needCount) {
                                        // Marking finished before replying makes any task still
                                        // queued for this call skip its work.
                                        ImageCompressDelegate.this.setFinished(true);
                                        result.success(resultList);
                                    }

                                }
                            });
                        } catch (final Exception e) {
                            // Set on the worker before posting, so the next queued task for this
                            // call already sees it; resultList can then never reach needCount, so
                            // no success follows the error.
                            ImageCompressDelegate.this.setFinished(true);
                            ImageCompressDelegate.this.mHandler.post(new Runnable() {
                                public void run() {
                                    result.error(e.getMessage(), null, null);
                                }
                            });
                        }

                    }
                });
            }
        } else {
            result.success(new ArrayList<String>());
        }

    }

    private String getCommonCompressDir() {
        // The folder sits at the root of shared external storage; a failed mkdirs is not reported
        // here.
        File rootDir = Environment.getExternalStorageDirectory();
        File commonDir = new File(rootDir, "JDCompress/");
        if (!commonDir.exists()) {
            commonDir.mkdirs();
        }

        return commonDir.getAbsolutePath();
    }

    /**
     * One task handles every path in order and stops at the first empty result, so onSuccess gets
     * one output path per input, in input order. Null or empty input fails at once on the calling
     * thread.
     */
    public void compress(final ArrayList<String> originalPaths, final ImageCompressCallback callback) {
        if (originalPaths != null && originalPaths.size() != 0) {
            mThreadPool.submit(new Runnable() {
                public void run() {
                    final ArrayList<String> compressPaths = new ArrayList<>();

                    try {
                        for (String originalPath : originalPaths) {
                            // When the activity is finishing the task returns without calling
                            // either callback method.
                            if (ImageCompressDelegate.this.activity.isFinishing()) {
                                return;
                            }

                            String compressPath = ImageUtil.compressImage(originalPath, ImageCompressDelegate.this.getCommonCompressDir(), 0, 0);

                            if (TextUtils.isEmpty(compressPath)) {
                                ImageCompressDelegate.this.mHandler.post(new Runnable() {
                                    public void run() {
                                        callback.onFail(COMPRESS_ERROR);
                                    }
                                });
                                return;
                            }

                            compressPaths.add(compressPath);
                        }

                        ImageCompressDelegate.this.mHandler.post(new Runnable() {
                            public void run() {
                                callback.onSuccess(compressPaths);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while compressing ends the loop and is reported with the
                        // generic message, so the cause reaches only the log.
                        e.printStackTrace();
                        ImageCompressDelegate.this.mHandler.post(new Runnable() {
                            public void run() {
                                callback.onFail(COMPRESS_ERROR);
                            }
                        });
                    }

                }
            });
        } else {
            callback.onFail("无可压缩的图片");
        }

    }

    public synchronized boolean isFinished() {
        return this.finished;
    }

    public synchronized void setFinished(boolean finished) {
        this.finished = finished;
    }

    public interface ImageCompressCallback {
        void onSuccess(ArrayList<String> paths);

        void onFail(String errorMsg);
    }
}
