package com.gallerel.xiyijiang.ui.activity.page1.mediaplaylib;

import android.media.MediaPlayer;

/**
 * Forwards the MediaPlayer completion, seek, error and buffering callbacks to one listener, and
 * adds onSeekBarProgress for progress updates during playback.
 */
public interface MediaPlayInfoListener {

	/**
	 * 播放完成使用
	 * @param mp
	 */
	public void onCompletion(MediaPlayer mp);

	/**
	 * 播放完成seek
	 * @param mp
	 */
	public void onSeekComplete(MediaPlayer mp);

	/**
	 * 播放错误问题
	 * @param mp
	 * @param what
	 * @param extra
	 */
	public void onError(MediaPlayer mp, int what, int extra);

	/**
	 * 播放视频缓冲状态
	 * @param mp
	 * @param percent
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent);

	/**
	 * 播放中的进度更新
	 * @param progress
	 */
	public void onSeekBarProgress(int progress);
}
