/*
 * Shows one loading platform: a live camera stream, that platform's task lists, and a horizontal
 * strip for switching to another platform. The starting list and selection come from the "JsonStr"
 * intent extra. Every platform change (on create, on resume, or from the strip) goes through
 * requestData, which fetches the task detail and then the live URL. Playback starts on its own
 * only on Wi‑Fi; otherwise it waits for a play button. Once the player is prepared and playing, a
 * runnable on a shared main-thread handler fetches work info every five seconds. Rotation is
 * driven by buttons and an orientation sensor listener, and onConfigurationChanged moves the
 * player between its inline parent and a full-screen container.
 */
package com.jd2025.xufujipark.videoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd2025.flutter.jdf2025labpush.GsonUtil;
import com.jd2025.xufujipark.R;
import com.jd2025.xufujipark.net.NetByFlutterCallBack;
import com.jd2025.xufujipark.net.NetRequestByFlutterHepler;
import com.jd2025.xufujipark.videoplayer.bean.LiveBean;
import com.jd2025.xufujipark.videoplayer.bean.PlatformAndIndex;
import com.jd2025.xufujipark.videoplayer.bean.PlatformBean;
import com.jd2025.xufujipark.videoplayer.bean.PlatformDetail;
import com.jd2025.xufujipark.videoplayer.bean.PlatformWorkInfo;
import com.weltetia.common.DpiUtil;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;
import com.weltetia.common.unification.utils.NetUtils;
import com.weltetia.common.unification.video.player.AVideoPlayStateListener;
import com.weltetia.common.unification.video.player.VideoPlayView;
import com.weltetia.common.widget.image.UnImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The play and orientation buttons are handled in onClick. The close-activity icon and the
 * platform strip use lambdas instead.
 */
public class PlatformDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen host for mPlayView. setHLayout moves the player in and shows it; setVLayout
     * takes it out and hides it.
     */
    private FrameLayout mFlFullVideoContainer;
    /**
     * Values of mIsLand. LAND_TYPE_NORMAL is set when landscape is requested and also by every
     * button or Back press, including those that request portrait. LAND_TYPE_NULL is set only when
     * the sensor settles on portrait. The listener tests mIsLand > 0 for NORMAL.
     */
    private static final int LAND_TYPE_NULL = 0;
    private static final int LAND_TYPE_NORMAL = 1;

    private OrientationEventListener mOrientationEventListener;
    /**
     * Vertical list of task rows. It is filled by requestPlatformDetail and replaced on each
     * platform change.
     */
    PlatformStateAdapter platformStateAdapter;
    private RecyclerView mChangePlatformRecycleView;
    /**
     * Horizontal platform strip. Its item clicks switch the whole page to the tapped platform.
     */
    private ChangePlatformAdapter mChangePlatformAdapter;
    private VideoPlayView mPlayView;
    private TextView mPlatformName;
    private TextView mTvWorkInfo;
    /**
     * Full-screen copy of the work info. getPlatformWorkInfo writes the same text here and into
     * mTvWorkInfo, and isH decides which one is shown.
     */
    private TextView mTvFullWorkInfo;
    private NetRequestByFlutterHepler netRequestByFlutterHepler;

    /**
     * mH is static and shared by every instance on the main looper; each instance has its own
     * mRunnable, so removeCallbacks(mRunnable) cancels only this instance's chain.
     */
    private Runnable mRunnable;
    private static Handler mH = new Handler(Looper.getMainLooper());
    /**
     * Reused buffer for the work-info text. It is cleared and rebuilt on each successful refresh
     * rather than reallocated.
     */
    StringBuilder workInfoText = new StringBuilder();

    /**
     * Begins the work-info refresh. Removing first keeps at most one pending run of mRunnable per
     * activity, even if onPrepared fires again. The first fetch is posted at once, and nothing is
     * posted if the player is not playing at that moment.
     */
    private void startLoop() {
        Log.e(TAG, "===== startLoop ===");
        mH.removeCallbacks(mRunnable);
        if (mPlayView != null && mPlayView.isPlaying()) {
            mH.post(mRunnable);
        }
    }

    /**
     * Cancels the pending refresh and hides both work-info views. It is called on pause, destroy,
     * player error, and when the page has no video.
     */
    private void stopLoop() {
        Log.e(TAG, "===== stopLoop ===");
        mH.removeCallbacks(mRunnable);
        setWorkInfoVisible(false);
        setFullWorkInfoVisible(false);
    }

    static final String TAG = "PlatformDetailActivity";

    /**
     * Order matters here. mRunnable and all views must exist before initData, because initData
     * calls requestData, which uses mPlatformName, the placeholder views, the player and
     * mRunnable. The orientation listener is enabled last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnStatusBarTintUtil.setTransparentStatusBar(this);
        UnImageLoader.getUnImageLoader().init(1);
        setContentView(R.layout.activity_platform_detail);
        netRequestByFlutterHepler = NetRequestByFlutterHepler.getInstance();
        mRunnable = new MyRunnable(this);
        mPlatformName = findViewById(R.id.tv_platform_name);
        mTvWorkInfo = findViewById(R.id.tv_workinfo);
        mTvFullWorkInfo = findViewById(R.id.tv_full_workinfo);

        mPlayView = findViewById(R.id.videoPlayer);
        // Set up as a live stream with its built-in UI hidden. This page supplies its own play and
        // full-screen buttons.
        mPlayView.setLive(true);
        mPlayView.hideAllUI();
        mPlayView.setOnPlayerStateListener(new AVideoPlayStateListener() {

            @Override
            public void onPrepared(long duration) {
                super.onPrepared(duration);
                // The refresh starts only here, because requestPlatformLiveUrl cancels it before
                // each new stream.
                startLoop();
                Log.d(TAG, "====>  onPrepared:" + duration);
            }

            @Override
            public void onCompletion() {
                Log.d(TAG, "====>  onCompletion:");
                super.onCompletion();
            }

            @Override
            public boolean onError(int what, int extra) {
                Log.e(TAG, "====>  frameworkErr:" + what + " implErr:" + extra);
                // A failed stream stops the refresh and hides the work info.
                stopLoop();
                return super.onError(what, extra);
            }
        });
        layout_video_empty = findViewById(R.id.layout_video_empty);
        iv_to_full_screen = findViewById(R.id.iv_to_full_screen);
        //非全屏时，不显示关闭按钮
        tv_close = findViewById(R.id.tv_close);

        findViewById(R.id.iv_close).setOnClickListener((View v) -> finish());
        RelativeLayout title_container = findViewById(R.id.title_container);
        // Pushes the title bar below the status bar, which was made transparent above and would
        // otherwise overlap it.
        title_container.setPadding(0, UnStatusBarTintUtil.getStatusBarHeight(this), 0, 0);
        iv_to_full_screen.setOnClickListener(this);
        tv_close.setOnClickListener(this);

        iv_pause = findViewById(R.id.iv_pause);
        iv_to_full_pause = findViewById(R.id.iv_to_full_pause);
        iv_pause.setOnClickListener(this);
        iv_to_full_pause.setOnClickListener(this);

        mFlFullVideoContainer = findViewById(R.id.fl_full_video_container);

        RelativeLayout emptyLayout = findViewById(R.id.item_layout_empty);
        EmptyRecyclerView recyclerView = findViewById(R.id.platform_state_recycle_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyLayout);
        platformStateAdapter = new PlatformStateAdapter(this);
        recyclerView.setAdapter(platformStateAdapter);

        mChangePlatformRecycleView = findViewById(R.id.change_platform_recycle_view);
        LinearLayoutManager changeLayoutManager = new LinearLayoutManager(this);
        changeLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mChangePlatformRecycleView.setLayoutManager(changeLayoutManager);
        mChangePlatformAdapter = new ChangePlatformAdapter(this);
        mChangePlatformRecycleView.setAdapter(mChangePlatformAdapter);

        // Switching platform replaces platformBean and reloads both the task list and the stream
        // for it.
        mChangePlatformAdapter.setOnItemClickListener((View view, int position) -> {
            platformBean = mChangePlatformAdapter.getPlatformList().get(position);
            requestData(platformBean);
        });

        initData();
        //横竖屏切换管理
        OrientationOption mOrientationOption = new OrientationOption();
        mOrientationEventListener = new OrientationEventListener(this.getApplicationContext()) {

            @Override
            public void onOrientationChanged(int orientation) {
                //判断是否打开了方向自动旋转
                boolean isAutoRotate = Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                // 设备没有打开方向自动旋转
                if (!isAutoRotate) {
                    return;
                }
                // Sensor rotation is frozen while the no-video placeholder is shown.
                if (mIsEmpty) return;

                // Portrait readings. While a button press is pending (mClick true, set together
                // with mIsLand NORMAL), they are ignored, so tapping full screen is not undone
                // while the phone is still upright. Without a pending press, a portrait reading
                // while mIsLand is NORMAL requests portrait and records it.
                if ((orientation >= 0 && orientation <= mOrientationOption.getNormalPortraitAngleStart())
                        || orientation >= mOrientationOption.getNormalPortraitAngleEnd()) {
                    // portrait
                    if (mClick) {
                        // Example: tap full screen with the phone upright. Portrait readings
                        // return here until the phone is turned sideways, where the landscape
                        // branch clears mClick. Turning upright again then requests portrait.
                        if (mIsLand > 0) {
                            return;
                        }
                        mClick = false;
                        mIsLand = LAND_TYPE_NULL;
                    } else {
                        if (mIsLand > 0) {
                            // The requested orientation stays fixed, so further rotation happens
                            // only through this listener or the buttons.
                            PlatformDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = LAND_TYPE_NULL;
                            mClick = false;
                        }
                    }
                } else if (orientation >= mOrientationOption.getNormalLandAngleStart()
                        && orientation <= mOrientationOption.getNormalLandAngleEnd()) {
                    // land
                    if (mClick) {
                        // Landscape readings with a pending press only clear it, without a new
                        // request. After tv_close or Back this means turning sideways just
                        // releases the lock. The screen stays portrait until a portrait reading
                        // resets mIsLand, and only the next landscape reading goes full screen.
                        if (mIsLand != LAND_TYPE_NORMAL) {
                            return;
                        }
                        mClick = false;
                        mIsLand = LAND_TYPE_NORMAL;
                    } else {
                        if (mIsLand != LAND_TYPE_NORMAL) {
                            // Sensor-driven landscape. onConfigurationChanged then moves the
                            // player into the full-screen container.
                            PlatformDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mIsLand = LAND_TYPE_NORMAL;
                            mClick = false;
                        }
                    }
                }
            }
        };

        // Stays enabled while the activity is paused. Only onDestroy disables it.
        mOrientationEventListener.enable();
    }

    /**
     * Entry point for showing a platform, used by initData, the strip click and onResume. It
     * records and labels the platform, then starts the detail request and the stream request in
     * turn. isAuto is false, so the stream starts by itself only on Wi‑Fi. A null platform does
     * nothing.
     */
    private void requestData(PlatformBean data) {
        if (data == null) return;
        platformBean = data;
        mPlatformName.setText("月台：" + platformBean.platformName);

        HashMap<String, Object> paramap = new HashMap<String, Object>();
        paramap.put("stationCode", platformBean.stationCode);
        paramap.put("platformCode", platformBean.platformCode);
        requestPlatformDetail(paramap);
        requestPlatformLiveUrl(platformBean.channelCode, false);
    }

    /**
     * Reads the platform list and selected index from the intent. The selected entry is flagged
     * before the list goes to the strip adapter, and the strip scrolls to it. With a missing extra
     * or a null or empty list, nothing loads and platformBean stays null. selectedIndex must lie
     * inside the list, since it is passed straight to get.
     */
    private void initData() {
        String jsonStr = getIntent().getStringExtra("JsonStr");
        PlatformAndIndex platformAndIndex =
                GsonUtil.instance().fromJson(jsonStr, PlatformAndIndex.class);
        if (platformAndIndex == null) return;
        List<PlatformBean> lists = platformAndIndex.platformStr;
        if (lists != null && lists.size() > 0) {
            platformBean = lists.get(platformAndIndex.selectedIndex);
            platformBean.isSelected = true;
            mChangePlatformAdapter.setDatas(lists);

            mChangePlatformRecycleView.scrollToPosition(platformAndIndex.selectedIndex);
            requestData(platformBean);
        }
    }

    /**
     * Placeholder shown instead of video when the platform has no channel code.
     */
    private View layout_video_empty;
    // 非全屏时，不显示关闭按钮
    private View tv_close;
    private View iv_to_full_screen;
    //界面是否是黑屏
    private boolean mIsEmpty;
    /**
     * Play buttons for the inline and full-screen layouts. Both re-request the stream with isAuto
     * true, so it plays even off Wi‑Fi.
     */
    private View iv_pause, iv_to_full_pause;

    /**
     * Switches between the no-video and video states. Empty stops the refresh, sets mIsEmpty
     * (which also freezes sensor rotation), shows the placeholder, hides the full-screen button
     * and stops playback. Not empty only undoes the flag and visibilities; it neither plays nor
     * restarts the refresh. Each visibility is changed only when it differs.
     */
    private void setVideoEmpty(boolean empty) {
        if (empty) {
            //设置无监控情况
            stopLoop();
            mIsEmpty = true;
            if (layout_video_empty.getVisibility() == View.GONE) {
                layout_video_empty.setVisibility(View.VISIBLE);
            }
            if (iv_to_full_screen.getVisibility() == View.VISIBLE) {
                iv_to_full_screen.setVisibility(View.GONE);
            }
            if (mPlayView.isPlaying()) {
                mPlayView.stopPlay();
            }
        } else {
            mIsEmpty = false;
            if (layout_video_empty.getVisibility() == View.VISIBLE) {
                layout_video_empty.setVisibility(View.GONE);
            }
            if (iv_to_full_screen.getVisibility() == View.GONE) {
                iv_to_full_screen.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Platform currently shown. It is null until initData finds a non-empty list.
     */
    private PlatformBean platformBean;
    /**
     * Stream and cover addresses from the last successful getLiveUrl reply.
     */
    private String liveUrl;
    private String coverUrl;
    /**
     * Cancels the refresh first, so work info for the old stream stops until the new one is
     * prepared. An empty channel code shows the placeholder without any request. Otherwise the
     * reply is parsed as LiveBean, iv_pause is shown, and startPlay decides whether to play,
     * hiding that button when it does. Errors are only logged, leaving the previous view as it
     * was.
     */
    private void requestPlatformLiveUrl(String channelCode, boolean isAuto) {
        Log.e(TAG, "==== requestPlatformLiveUrl  ====" + channelCode);
        mH.removeCallbacks(mRunnable);

        if (TextUtils.isEmpty(channelCode)) {
            setVideoEmpty(true);
            return;
        }
        setVideoEmpty(false);
        //通道号不为空,展示监控界面,显示播放控件，直接播放
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("channelCode", channelCode);
        netRequestByFlutterHepler.doNetRequest("/icenter/getLiveUrl", param, false, new NetByFlutterCallBack() {
            @Override
            public void success(String jsonStr) {
                //这里的json是LiveBean字串
                if (!TextUtils.isEmpty(jsonStr)) {
                    LiveBean liveBean = GsonUtil.instance().fromJson(jsonStr, LiveBean.class);
                    liveUrl = liveBean.rtmp;
                    coverUrl = liveBean.snapUrl;
                    iv_pause.setVisibility(View.VISIBLE);
                    startPlay(liveUrl, coverUrl, isAuto);
                }
            }

            @Override
            public void error(String error) {
                Log.e(TAG, "requestPlatformLiveUrl error :" + error);
            }
        });
    }

    /**
     * Merges stockingTaskList, workingTaskList and expTaskList in that order, tagging their rows
     * with listType 0, 1 and 2 before the merged list goes to the adapter. Null or empty lists are
     * skipped; if all are skipped, an empty list still replaces the old rows. Example: 2 stocking
     * and 1 working task give rows typed 0, 0, 1.
     */
    private void requestPlatformDetail(HashMap<String, Object> paramap) {
        netRequestByFlutterHepler.doNetRequest("/icenter/getPlatformMonitorDetail", paramap, false,
                new NetByFlutterCallBack() {
                    @Override
                    public void success(String jsonStr) {
                        if (jsonStr == null) return;
                        PlatformDetail platformDetail =
                                GsonUtil.instance().fromJson(jsonStr, PlatformDetail.class);
                        if (platformDetail != null) {
                            Log.d("TAG", "=222=jsonStr:" + platformDetail.platformCode);
                            ArrayList<PlatformDetail.DigitalPlatformDetailDto> arrayList = new ArrayList<>();
                            if (platformDetail.stockingTaskList != null && platformDetail.stockingTaskList.size() > 0) {
                                for (PlatformDetail.DigitalPlatformDetailDto platDetail : platformDetail.stockingTaskList) {
                                    platDetail.listType = 0;
                                }
                                arrayList.addAll(platformDetail.stockingTaskList);
                            }
                            if (platformDetail.workingTaskList != null && platformDetail.workingTaskList.size() > 0) {
                                for (PlatformDetail.DigitalPlatformDetailDto platDetail : platformDetail.workingTaskList) {
                                    platDetail.listType = 1;
                                }
                                arrayList.addAll(platformDetail.workingTaskList);
                            }
                            if (platformDetail.expTaskList != null && platformDetail.expTaskList.size() > 0) {
                                for (PlatformDetail.DigitalPlatformDetailDto platDetail : platformDetail.expTaskList) {
                                    platDetail.listType = 2;
                                }
                                arrayList.addAll(platformDetail.expTaskList);
                            }
                            platformStateAdapter.setDatas(arrayList);
                        }
                    }

                    @Override
                    public void error(String error) {
                        Log.e("TAG", "error:" + error);
                    }

                });
    }

    /**
     * Shows or hides the inline work info. It returns early if the view is already in the
     * requested state. Showing with empty text leaves the view GONE, so it appears at the first
     * show request after a refresh has filled the text.
     */
    private void setWorkInfoVisible(boolean visible) {
        if (mTvWorkInfo == null) return;
        if (visible && mTvWorkInfo.getVisibility() == View.VISIBLE) return;
        if (!visible && mTvWorkInfo.getVisibility() == View.GONE) return;
        mTvWorkInfo.setVisibility(visible && !TextUtils.isEmpty(mTvWorkInfo.getText().toString()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same rules as setWorkInfoVisible, applied to the full-screen copy.
     */
    private void setFullWorkInfoVisible(boolean visible) {
        if (mTvFullWorkInfo == null) return;
        if (visible && mTvFullWorkInfo.getVisibility() == View.VISIBLE) return;
        if (!visible && mTvFullWorkInfo.getVisibility() == View.GONE) return;
        mTvFullWorkInfo.setVisibility(visible && !TextUtils.isEmpty(mTvFullWorkInfo.getText().toString()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches work info for platformBean's code and builds a four-line summary. Null plate fields
     * show as 无 and a null loading rate as 0%; manNums is appended as is. platformBean is set
     * here, because this runs only from the refresh loop, which needs a stream started through
     * requestData or a play button.
     */
    private void getPlatformWorkInfo() {
        netRequestByFlutterHepler.doNetRequest("/DigitalPlatformApsApi/getPlatformWorkInfo",
                platformBean.platformCode, false, new NetByFlutterCallBack() {
                    @Override
                    public void success(String jsonStr) {
                        if (jsonStr == null) return;
                        PlatformWorkInfo platformWorkInfo =
                                GsonUtil.instance().fromJson(jsonStr, PlatformWorkInfo.class);
                        if (platformWorkInfo == null) return;
                        Log.e(TAG, "loadingRate:"
                                + platformWorkInfo.loadingRate + " platformCode:" + platformWorkInfo.platformCode);

                        workInfoText.delete(0, workInfoText.length());
                        workInfoText.append("车    牌：")
                                .append(platformWorkInfo.carLicense == null ?
                                        "无" : platformWorkInfo.carLicense).append("\n")
                                .append("挂车牌：")
                                .append(platformWorkInfo.hangCarLicense == null ?
                                        "无" : platformWorkInfo.hangCarLicense).append("\n")
                                .append("装载率：")
                                .append(platformWorkInfo.loadingRate == null ?
                                        "0%" : platformWorkInfo.loadingRate).append("\n")
                                .append("人    数：")
                                .append(platformWorkInfo.manNums);
                        // Text is set only when it changed, so an unchanged reply every five
                        // seconds leaves the views untouched.
                        if (!mTvWorkInfo.getText().toString()
                                .equals(workInfoText.toString())) {
                            mTvWorkInfo.setText(workInfoText.toString());
                        }
                        if (!mTvFullWorkInfo.getText().toString()
                                .equals(workInfoText.toString())) {
                            mTvFullWorkInfo.setText(workInfoText.toString());
                        }
                        // Only the copy matching the current layout is shown. The hidden one
                        // already holds the same text, so a layout switch can show it at once.
                        if (isH)
                            setFullWorkInfoVisible(true);
                        else
                            setWorkInfoVisible(true);
                    }

                    @Override
                    public void error(String error) {
                        Log.e("TAG", "error:" + error);
                    }

                });
    }

    /**
     * Static with a weak reference, so runs still queued on the static mH do not keep a finished
     * activity alive. Each run fetches work info and reposts itself 5000 ms later. The chain ends
     * once the activity is collected, or earlier through removeCallbacks in startLoop, stopLoop or
     * requestPlatformLiveUrl.
     */
    private static class MyRunnable implements Runnable {
        WeakReference<PlatformDetailActivity> activityWeakReference;

        public MyRunnable(PlatformDetailActivity platformDetailActivity) {
            activityWeakReference = new WeakReference<>(platformDetailActivity);
        }

        @Override
        public void run() {
            if (activityWeakReference != null
                    && activityWeakReference.get() != null) {
                activityWeakReference.get().getPlatformWorkInfo();//5秒钟刷新一次
                mH.postDelayed(this, 5 * 1000);
                Log.d(TAG, "======== mRunnable ========");
            }
        }
    }

    /**
     * Reloads the detail and the stream whenever the activity returns to the foreground, since
     * onPause stopped both. requestData returns at once if platformBean is still null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayView != null)
            requestData(platformBean);
    }

    /**
     * Leaving the foreground stops the refresh and the stream; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopLoop();
        if (mPlayView != null) {
            mPlayView.stopPlay();
        }
    }

    /**
     * Releases the player, stops sensor callbacks, and removes any pending refresh from the shared
     * handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayView != null) {
            mPlayView.onDestroy();
        }
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        stopLoop();
    }

    /**
     * Sets the cover, then plays only when a button asked for it (isAuto) or on Wi‑Fi, hiding both
     * play buttons. Otherwise a running stream is stopped and iv_pause stays visible. Example: on
     * mobile data, opening the page shows the cover and the play button; tapping it comes back
     * here with isAuto true and plays.
     */
    private void startPlay(String liveUrl, String coverUrl, boolean isAuto) {
        Log.d(TAG, "=== startPlay ===liveUrl:" + liveUrl + " coverUrl:" + coverUrl
                + " isAuto:" + isAuto + " NetUtils.isWifi(getApplicationContext():" +
                NetUtils.isWifi(getApplicationContext()) + "  myisWifi:" + isWifi());
        mPlayView.setCoverUrl(coverUrl);
        if (isAuto || isWifi()) {
            iv_pause.setVisibility(View.GONE);
            iv_to_full_pause.setVisibility(View.GONE);
            mPlayView.setPlaySource(liveUrl);
        } else {
            if (mPlayView.isPlaying())
                mPlayView.stopPlay();
        }
    }

    /**
     * A Wi‑Fi network that is still connecting counts as Wi‑Fi. getNetworkInfo can return null,
     * which counts as not Wi‑Fi.
     */
    private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * True while the player sits in the full-screen container. It guards setHLayout and setVLayout
     * against repeated calls and picks which work-info view a refresh shows.
     */
    boolean isH;
    /**
     * The player's inline parent, saved by setHLayout so setVLayout can put the player back.
     */
    ViewGroup parent = null;

    /**
     * The orientation buttons set mClick and mIsLand before requesting an orientation. This makes
     * the sensor listener hold off until it sees a landscape reading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pause:
            case R.id.iv_to_full_pause:
                if (platformBean != null) {
                    requestPlatformLiveUrl(platformBean.channelCode, true);
                }
                break;
            case R.id.iv_to_full_screen:
                mClick = true;
                mIsLand = LAND_TYPE_NORMAL;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.tv_close:
                mClick = true;
                mIsLand = LAND_TYPE_NORMAL;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Button-press lock read by the orientation listener. It is set on every button or Back
     * rotation and cleared by the next landscape reading.
     */
    private boolean mClick = false;
    private int mIsLand = LAND_TYPE_NULL;

    /**
     * Runs when rotation reaches the activity as a configuration change. Comparing width and
     * height in dp picks the layout no matter whether a button or the sensor caused it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //判断横竖屏
        if (newConfig.screenWidthDp > newConfig.screenHeightDp) {

            setHLayout();
        } else {

            setVLayout();
        }
    }

    /**
     * Moves the player into the full-screen container. The old parent is saved first, because a
     * view can have only one parent and setVLayout needs it to return the player. The full-screen
     * play button shows only when nothing is playing and the inline one is visible.
     */
    private void setHLayout() {
        if (isH) return;
        CommonUtil.hideSupportActionBar(this, false, true);
        Log.e("ddd", "横屏");
        parent = (ViewGroup) mPlayView.getParent();
        if (parent != null)
            parent.removeView(mPlayView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayView.setLayoutParams(layoutParams);

        mFlFullVideoContainer.addView(mPlayView);
        mFlFullVideoContainer.setVisibility(View.VISIBLE);
        tv_close.setVisibility(View.VISIBLE);
        setFullWorkInfoVisible(true);
        setWorkInfoVisible(false);
        iv_to_full_pause.setVisibility(
                (!mPlayView.isPlaying() && iv_pause.getVisibility() != View.GONE) ? View.VISIBLE : View.GONE);
        isH = true;
        // Locks landscape even when rotation came from the system, so the sensor listener alone
        // decides later changes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Moves the player back to the saved parent, shows the inline work info and hides the
     * full-screen play button. isH is cleared only once the player is re-added, so with no saved
     * parent it stays true.
     */
    private void setVLayout() {
        if (!isH) return;
        ViewGroup full = (ViewGroup) mPlayView.getParent();
        if (full != null && parent != null) {
            Log.d("ddd", "竖屏--full :" + full + " parent.size" + full.getChildCount());
            full.removeView(mPlayView);
            full.setVisibility(View.GONE);
            tv_close.setVisibility(View.GONE);
        }

        if (parent != null) {
            Log.d("ddd", "竖屏--old parent:" + parent + " parent.size" + parent.getChildCount());
            Log.d("ddd", "竖屏--old parent:" + parent.getParent());
            // 0.5625 is 9/16, the height-to-width ratio of a 16:9 frame.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.percentWidth(getApplicationContext(),0.5625f));
            mPlayView.setLayoutParams(layoutParams);
            parent.addView(mPlayView);
            isH = false;
        }
        setFullWorkInfoVisible(false);
        setWorkInfoVisible(true);
        //非全屏时，不显示全屏暂停按钮
        iv_to_full_pause.setVisibility(View.GONE);
        CommonUtil.showSupportActionBar(PlatformDetailActivity.this, false, true);
    }

    /**
     * In full screen, Back only requests portrait, sets the same lock as tv_close, and is
     * consumed. In portrait it finishes the activity. Other keys go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isH) {
                mClick = true;
                mIsLand = LAND_TYPE_NORMAL;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
