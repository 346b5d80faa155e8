/*
 * Plays a video from a URL passed in the Intent, with a MediaController bar. initContentView hooks
 * the prepare, error and completion callbacks and sets the URI. onPause saves the position and
 * pauses, onResume seeks back and starts, and onDestroy stops playback. These lifecycle methods
 * check mVideoView for null because onCreate finishes without a layout when the URL is empty.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

/**
 * 播放老师的介绍视频（网络地址），带播放控制条；返回键关闭。
 */
public class CourseVideoPlayerActivity extends GwxActivity {

	private static final String EXTRA_VIDEO_URL = "videoUrl";

	private String mVideoUrl;
	private VideoView mVideoView;
	private ProgressBar mPbLoading;
	/** 暂停时的播放位置，回到前台后从这里继续 */
	private int mPlayPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		if (TextUtil.isEmpty(mVideoUrl)) {
			ToastUtil.showToast("视频地址无效");
			finish();
			return;
		}
		setContentView(R.layout.act_course_video_player);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack("视频介绍");
	}

	@Override
	protected void initContentView() {
		mPbLoading = (ProgressBar) findViewById(R.id.pbVideoLoading);
		mVideoView = (VideoView) findViewById(R.id.vvVideo);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				goneView(mPbLoading);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				goneView(mPbLoading);
				showToast("视频无法播放");
				// Returning true marks the error as handled, so only this toast is shown.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resetting after the end makes the next resume play from the start instead of
				// seeking to the old end position.
				mPlayPosition = 0;
			}
		});
		mVideoView.setVideoURI(Uri.parse(mVideoUrl));
		mVideoView.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			// Example: paused at 12000 ms, resume seeks to 12000 and starts; when the position is
			// 0 it just starts.
			if (mPlayPosition > 0) {
				mVideoView.seekTo(mPlayPosition);
			}
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		if (mVideoView != null) {
			// Read before pausing so the saved position is the frame shown when the user left.
			mPlayPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}

	public static void startActivity(Activity activity, String videoUrl) {
		Intent intent = new Intent(activity, CourseVideoPlayerActivity.class);
		intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
		activity.startActivity(intent);
	}
}
