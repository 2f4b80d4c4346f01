/*
 * Speaks Chinese text with the Android TextToSpeech engine and notifies an optional listener once
 * an utterance has been handed to the engine. The constructor starts binding the engine, which
 * finishes asynchronously in onInit. A text requested before then is kept in pendingText and
 * spoken from onInit. closeVoice releases the engine, and the next palyVoice call creates a new
 * one.
 */
package com.gallerel.xiyijiang.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.alibaba.sdk.android.tbrest.utils.LogUtil;

import java.util.Locale;

public final class PlayVoice2 implements TextToSpeech.OnInitListener {

  private Context context;
  private TextToSpeech mTextToSpeech;
  private OnFinshListener onFinshListener;
  /**
   * Set by onInit after a successful init, and reset to false each time initVoice creates a new
   * engine.
   */
  private boolean ready;
  /**
   * Holds at most one waiting text; a newer request made before init replaces it.
   */
  private String pendingText;

  public PlayVoice2(Context context) {
    this.context = context;
    initVoice();
  }

  public void setOnFinshListener(OnFinshListener onFinshListener) {
    this.onFinshListener = onFinshListener;
  }

  public void palyVoice(String str) {
    if (mTextToSpeech==null){
      initVoice();
    }
    // A text requested while another is still being spoken is dropped, not queued, and the
    // listener is not called.
    if (mTextToSpeech!=null && !mTextToSpeech.isSpeaking()) {
      if (mTextToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null) == TextToSpeech.ERROR && !ready) {
        // The engine is not bound yet: onInit speaks the text once it is.
        pendingText = str;
        return;
      }
      // Reached when the text is accepted, and also when speak fails after init. For a deferred
      // text, the listener waits until onInit replays it.
      if (onFinshListener != null) {
        onFinshListener.next();
      }
    }
  }

  public interface OnFinshListener {
    void next();
  }

  private void initVoice() {
    ready = false;
    mTextToSpeech = new TextToSpeech(this.context, this);
    mTextToSpeech.setPitch(1.0f);
    mTextToSpeech.setSpeechRate(1.0f);
  }

  public void closeVoice() {
    LogUtil.i("语音播报===closeVoice");
    if (mTextToSpeech != null) {
      mTextToSpeech.stop();
      mTextToSpeech.shutdown();
      // With the engine set to null, the next palyVoice call rebuilds it through initVoice.
      mTextToSpeech = null;
    }
  }

  @Override
  public void onInit(int status) {
    if (status == TextToSpeech.SUCCESS) {
      // 设置语音播报语言
      int result = mTextToSpeech.setLanguage(Locale.CHINA);
      //判断语言是否可用
      if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
        //如果语言不可用则result的值为-1或-2
        LogUtil.i("语音播报数据丢失或不支持 result==" + result);
      } else {
        LogUtil.i("支持语音中文播报 result==" + result);
      }
      // Ready is set even when the Chinese locale is missing, so the pending text is still tried.
      // If init fails, ready stays false and the text stays pending.
      ready = true;
      if (pendingText != null) {
        String text = pendingText;
        pendingText = null;
        palyVoice(text);
      }
    }
  }
}
