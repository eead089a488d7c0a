/*
 * Streams one file as an OkHttp request body and posts upload progress on the event bus as total
 * count, file index and percent. Construction clears the global cancel flag, posts a zero-progress
 * event and registers on the bus. A CancelUploadEvent received later sets that shared flag, which
 * stops the read loop in writeTo. writeTo copies the file in 2048-byte chunks, posts progress at
 * most about every 100 ms and pauses 100 ms per chunk for images. contentType parses whatever
 * setMediaType stored.
 */
package com.cyvotor.android.helper;

import com.cyvotor.android.FCApp;
import com.cyvotor.android.events.CancelUploadEvent;
import com.cyvotor.android.events.UploadFileEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private static final String TAG = "ProgressRequestBody";
    private boolean isImage = false;
    /**
     * Highest percent seen in the current write; it is reset to 0 in the finally block, so a
     * repeated write starts over.
     */
    private int overallProgress = 0;
    private int indexOfFile;
    private int totalFiles;
    private long DELAY_BETWEEN_EVENTS = 100; // in millis
    /**
     * Zero means no event has been posted yet, which canSendEvent treats as allowed.
     */
    private long timeFromLastEvent = 0;

    private File mFile;
    private String mPath;
    private String mediaType;

    ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ProgressRequestBody(File file, int fileIndex, int totalFilesCount) {


        // The cancel flag is global, so creating a body for the next file re-enables uploading for
        // all bodies.
        FCApp.Companion.setCancelGlobalUpload(false);

        this.mFile = file;
        this.indexOfFile = fileIndex;
        this.totalFiles = totalFilesCount;

        // start with zero progress
        BusProvider.Companion.post(new UploadFileEvent(totalFiles, indexOfFile, 0));

        // Registers so that onCancelUploadEvent receives cancels. writeTo unregisters only when it
        // finishes without a cancel.
        BusProvider.Companion.register(this);
        isImage = AttachmentsHelper.Companion.isImage(file);

    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            while (!FCApp.Companion.getCancelGlobalUpload()) {
                int read = in.read(buffer);
                // An empty file returns -1 on the first read, so the loop exits before the
                // division by fileLength.
                if (read == -1) {
                    break;
                }
                // Percent is taken before the current chunk is counted, so it lags by one chunk. A
                // 4096-byte file reports 0 and then 50, never 100.
                int progress = (int) ((100 * uploaded) / fileLength);

                if (overallProgress < progress) {
                    overallProgress = progress;
                }

                if(canSendEvent()) {
                    timeFromLastEvent = System.currentTimeMillis();
                    BusProvider.Companion.post(new UploadFileEvent(totalFiles, indexOfFile, overallProgress));
                }

                Logger.Companion.i(TAG, "file: " + indexOfFile + " progress:" + overallProgress);

                uploaded += read;
                sink.write(buffer, 0, read);

                if (isImage) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            Logger.Companion.i(TAG, "file: " + indexOfFile + " closing");
            overallProgress = 0;
            in.close();
            if(!FCApp.Companion.getCancelGlobalUpload()) {
                BusProvider.Companion.unregister(this);
            }
        }
    }

    private Boolean canSendEvent() {
        // True on the first call, or when more than 100 ms have passed since the last posted
        // event; exactly 100 ms still waits.
        return (timeFromLastEvent == 0 || (System.currentTimeMillis() - timeFromLastEvent) > DELAY_BETWEEN_EVENTS);
    }

    @Subscribe
    public void onCancelUploadEvent(CancelUploadEvent event){
        Logger.Companion.i(TAG, "onCancelUploadEvent");
        // Copies the event's value into the global flag, so an event carrying false clears a
        // cancel.
        FCApp.Companion.setCancelGlobalUpload(event.isCancelled());
    }
}
