// Stand-in for the messaging SDK's audio recorder (a device): an empty file under the cache dir, timed by SystemClock.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private IAudioRecordCallback callback;
    private File file;
    private long startTime;

    /**
     * maxDuration is ignored, so onRecordReady and onRecordReachedMaxTime are never called here.
     * The SDK's recorder stops at that limit and reports it.
     */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.callback = callback;
    }

    public void startRecord() {
        if (callback == null) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        file = new File(context.getCacheDir(), "record_" + startTime + ".aac");
        try {
            file.createNewFile();
        } catch (IOException e) {
            file = null;
            callback.onRecordFail();
            return;
        }
        callback.onRecordStart(file, recordType);
    }

    public void completeRecord(boolean keep) {
        if (callback == null || file == null) {
            return;
        }
        File recorded = file;
        file = null;
        if (keep) {
            callback.onRecordSuccess(recorded, SystemClock.elapsedRealtime() - startTime, recordType);
        } else {
            recorded.delete();
            callback.onRecordCancel();
        }
    }

    public void destroyAudioRecorder() {
        callback = null;
        file = null;
    }
}
