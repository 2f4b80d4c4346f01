// Device stand-in of the mp3recorder library's MP3Recorder, written for this project: the microphone is not read.
// A kept recording is written to the set path as a valid MP3 file of silence, as long as the recording lasted.
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    /** Told, after each stop, whether the recording was kept. */
    public interface OverRecorderBack {
        void back(boolean isNeed);
    }

    /** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono, no CRC: 104-byte frames of 1152 samples each. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC4};
    private static final int FRAME_SIZE = 104;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private File path;
    private OverRecorderBack overRecorderBack;
    private boolean recording;
    private long startedAt;

    public void setPath(File path) {
        this.path = path;
    }

    public void setOverRecorderBack(OverRecorderBack overRecorderBack) {
        this.overRecorderBack = overRecorderBack;
    }

    /** Starts a recording into the set path; the file is created at once. */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        if (path == null) {
            throw new IOException("no path set");
        }
        File dir = path.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        new FileOutputStream(path).close();
        startedAt = SystemClock.elapsedRealtime();
        recording = true;
    }

    /** Ends the recording: kept, the file holds its length of audio; not kept, the file is removed. */
    public void stop(boolean keep) {
        if (!recording) {
            return;
        }
        recording = false;
        boolean kept = false;
        if (keep) {
            long millis = SystemClock.elapsedRealtime() - startedAt;
            kept = writeSilence(Math.max(1, (int) Math.ceil(millis / FRAME_MILLIS)));
        }
        if (!kept) {
            path.delete();
        }
        if (overRecorderBack != null) {
            overRecorderBack.back(kept);
        }
    }

    private boolean writeSilence(int frames) {
        byte[] frame = new byte[FRAME_SIZE];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
