/*
 * Declares the playback control callbacks an implementer supplies, covering transport commands and
 * the end of preparation.
 */
package com.gallerel.xiyijiang.ui.activity.page1.mediaplaylib;

public interface MediaPlayFunctionListener {

	/**
	 * 停止
	 */
	public void stop();

	/**
	 * 暂停
	 */
	public void pause();

	/**
	 * 播放
	 */
	public void start();

	/**
	 * 重置
	 */
	public void reset();

	/**
	 * prepared完成
	 */
	public void prepared();

}
