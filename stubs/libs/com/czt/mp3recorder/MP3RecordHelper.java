// Small replacement, written for this project, of the mp3recorder library's press-to-talk helper (the callers'
// obfuscated com.czt.mp3recorder.a.a): one take at a time into a given file through MP3Recorder (the device
// stand-in beside it), the caller's hint shown while the take starts, and the take's file and length in whole
// seconds for the OverRecorderBack listener that the caller sets on getRecorder().
package com.czt.mp3recorder;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MP3RecordHelper {

    private final Context context;
    private final MP3Recorder recorder = new MP3Recorder();
    private File file;
    private int seconds;
    private long startedAt;
    private boolean recording;

    public MP3RecordHelper(Context context) {
        this.context = context;
    }

    /** The recorder of the takes; its OverRecorderBack hears after each stop whether the take was kept. */
    public MP3Recorder getRecorder() {
        return recorder;
    }

    /** Starts a take into the file and shows the hint. A take already running goes on. */
    public void start(File file, String hint) {
        if (recording) {
            return;
        }
        this.file = file;
        recorder.setPath(file);
        try {
            recorder.start();
        } catch (IOException e) {
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        recording = true;
        startedAt = SystemClock.elapsedRealtime();
        Toast toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Ends the take: send keeps it, otherwise its file is removed. getFile and getSeconds hold it before the listener hears. */
    public void stop(boolean send) {
        if (!recording) {
            return;
        }
        recording = false;
        seconds = (int) Math.max(1, Math.round((SystemClock.elapsedRealtime() - startedAt) / 1000.0));
        recorder.stop(send);
    }

    /** The file of the last take. */
    public File getFile() {
        return file;
    }

    /** The length of the last take in whole seconds, at least 1. */
    public int getSeconds() {
        return seconds;
    }
}
