/*
 * Wraps a TextureVideoView in a frame with a cover image and a loading bar. It listens to the
 * inner view's prepare, completion, error, seek, info and click events, and passes prepare,
 * completion and click on to listeners that the caller sets. A SHOW_PROGRESS handler message is
 * sent by start(), onPrepared and onSeekComplete, and it samples the playback position about once
 * a second while the video plays. If the position has not moved between two samples, the player
 * treats it as a stall and shows the loading bar, but only when needLoading(true) was called. The
 * cover is hidden once the first frame renders and shown again on stop and on completion.
 */
package com.jd.lib.unification.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jd.lib.unification.video.view.util.VideoPlayUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.widget.image.UnNetImageView;

/**
 * 视频播放器，基于TextureVideoView，带缓冲加载提示
 */

public class VideoPlayer extends FrameLayout implements
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    View.OnClickListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnInfoListener {

  private static final int SHOW_PROGRESS = 2;
  private static final int TIME_OUT_WHAT = 3;
  private static final int TIME_OUT = 15 * 1000;
  public TextureVideoView mVideoView;
  /**
   * Last non-zero position seen by setProgress, in milliseconds; when playback completes it is set
   * to the duration instead.
   */
  public int playPostion;
  public int totalTime;
  private Uri mUri;
  private Context mContext;
  private LinearLayout loadingBar;
  private MediaPlayer.OnPreparedListener onPreparedListener;
  private MediaPlayer.OnCompletionListener onCompletionListener;
  private View.OnClickListener onClickListener;
  /**
   * thisProgress and oldProgress hold the current and the previous sampled positions, which
   * progressState compares to detect a stall.
   */
  private int thisProgress = 0;
  private int oldProgress = 0;
  /**
   * Buffer percentage times ten, so a fully buffered stream reads 1000.
   */
  private int buffProgress = 0;
  private boolean isDestory = false;
  private UnNetImageView cover;
  /**
   * When positive, start() does not play; onPrepared seeks to this point, then onSeekComplete
   * starts playback and resets it to zero.
   */
  private int seekToPoint = 0;
  private boolean isLoading = false;
  /**
   * Created without a Looper argument, so it is bound to the thread that constructs the view.
   */
  private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SHOW_PROGRESS:
          int pos = setProgress();
          if (mVideoView.isPlaying()) {
            msg = obtainMessage(SHOW_PROGRESS);
            // Delays until the next whole second of position: at pos 2350 the next tick comes 650
            // ms later. The loop ends once the video is no longer playing.
            sendMessageDelayed(msg, (1000 - (pos % 1000)));
          }
          break;

        case TIME_OUT_WHAT: {
          Toast.makeText(mContext, "视频君走失了,我们正在寻找...", Toast.LENGTH_SHORT).show();
          break;
        }
      }
    }
  };
  private boolean isNeedLoading = false;

  public VideoPlayer(Context context) {
    super(context);
    initView();
  }

  public VideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    onCompletionListener = listener;
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    // Stores the listener instead of registering it on the frame, so clicks reach it only through
    // the inner video view, via onClick.
    onClickListener = listener;
  }

  public void onDestory() {
    isDestory = true;
    mHandler.removeMessages(TIME_OUT_WHAT);
    if (mVideoView != null) {
      mVideoView.stopPlayback();
    }
  }

  private void initView() {
    mContext = getContext();
    inflate(mContext, R.layout.lib_sdk_video_player, this);

    cover = findViewById(R.id.loadingCover);
    mVideoView = findViewById(R.id.videoView);
    loadingBar = findViewById(R.id.loading);

    mVideoView.setOnPreparedListener(this);
    mVideoView.setOnErrorListener(this);
    mVideoView.setOnCompletionListener(this);
    mVideoView.setOnSeekCompleteListener(this);
    mVideoView.setOnInfoListener(this);
    mVideoView.setOnClickListener(this);
  }

  public void setVideoUri(Uri uri) {
    if(uri == null){
      return;
    }
    mUri = uri;
    mVideoView.setVideoUri(mUri);
  }

  public void start() {
    hideAllError();
    VideoPlayUtil.muteAudioFocus(getContext(), true);
    oldProgress = 0;
    // With a pending seek point, playback is left to onSeekComplete.
    if (seekToPoint <= 0) {
      mVideoView.start();
      mHandler.sendEmptyMessage(SHOW_PROGRESS);
      // The cover is hidden 100 ms after playback starts rather than at once.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          cover.setVisibility(View.GONE);
        }
      }, 100);
    }
  }

  public void pause() {
    hideAllError();
    mVideoView.pause();
  }

  public void stop() {
    mVideoView.stopPlayback();
    cover.setVisibility(View.VISIBLE);
  }

  public void setCoverBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      cover.setImageBitmap(bitmap);
    }
  }

  public boolean isPlaying() {
    return mVideoView.isPlaying();
  }

  private void hideAllError() {
    mHandler.removeMessages(TIME_OUT_WHAT);
    hideLoading();
  }

  /**
   * Requires the view to have been created with an Activity context; any other context makes the
   * cast throw.
   */
  private Activity getActivity() {
    return (Activity) mContext;
  }


  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (onCompletionListener != null) {
      onCompletionListener.onCompletion(mp);
    }
    // getDuration returns the total time captured by the last progress sample.
    playPostion = getDuration();
    // Rewinds so that the next start plays from the beginning, with the cover shown over the
    // video.
    mVideoView.seekTo(0);
    cover.setVisibility(View.VISIBLE);
    hideAllError();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Toast.makeText(mContext, "视频君走失了我们正在寻找...", Toast.LENGTH_SHORT).show();
    // Returns true to mark the error as handled once the toast is shown.
    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    mHandler.sendEmptyMessage(SHOW_PROGRESS);
    hideLoading();
    hideLoading();
    if (seekToPoint > 0) {
      mVideoView.seekTo(seekToPoint);
    }
    if (onPreparedListener != null) {
      onPreparedListener.onPrepared(mp);
    }
  }

  private int setProgress() {
    int position = mVideoView.getCurrentPosition();
    int duration = mVideoView.getDuration();
    totalTime = duration;
    // Position, play position and buffer are updated only once a positive duration is known; until
    // then the old values stay.
    if (duration > 0) {
      thisProgress = position;
      if(position != 0){
        playPostion = position;
      }
      buffProgress = mVideoView.getBufferPercentage() * 10;
    }
    progressState();
    return position;
  }

  /**
   * 处理进度变化状态
   */
  private void progressState() {
    // Stall check runs only while playing and not fully buffered: an unchanged position since the
    // last tick shows the bar, and a moving one hides it.
    if (mVideoView.isPlaying() && buffProgress != 1000) {
      if (oldProgress == thisProgress && !isLoading) {
        showLoading();
      } else if (oldProgress != thisProgress && isLoading) {
        hideLoading();
      }
    }
    // Always records the sample, so the next tick compares against it.
    oldProgress = thisProgress;
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    if (seekToPoint > 0) {
      mVideoView.start();
      mHandler.sendEmptyMessage(SHOW_PROGRESS);
      seekToPoint = 0;
    }
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    // Hides the cover as soon as the first video frame renders.
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      cover.setVisibility(View.GONE);
    }
    return true;
  }

  public void needLoading(boolean isNeedLoading) {
    this.isNeedLoading = isNeedLoading;

  }

  public void showLoading() {
    // Does nothing unless enabled through needLoading(true).
    if(!isNeedLoading){
      return;
    }
    if (!isLoading) {
      loadingBar.setVisibility(View.VISIBLE);
    }
    isLoading = true;
  }

  public void hideLoading() {
    // Cancels a pending timeout toast only when the bar was showing.
    if (isLoading) {
      loadingBar.setVisibility(View.GONE);
      mHandler.removeMessages(TIME_OUT_WHAT);
    }
    isLoading = false;
  }

  public int getDuration() {
    return totalTime;
  }

  @Override
  public void onClick(View v) {
    if (onClickListener != null) {
      onClickListener.onClick(v);
    }
  }
}
