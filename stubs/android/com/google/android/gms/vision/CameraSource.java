// Stand-in for Google Mobile Vision's camera and text recognizer (see Detector.java). There is no
// camera: start() reads the text file named by the system property "bonds.camera.frames" on one
// background thread and hands each line to the detector as one frame, ~50 ms apart. If the
// property is unset or the file is missing, no frames come.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class CameraSource {
    private static final String FRAMES_PROPERTY = "bonds.camera.frames";
    private static final long FRAME_INTERVAL_MS = 50;

    private final Detector<?> detector;
    private Thread frameThread;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Starts the frames thread; the holder is not drawn on. Does nothing if already started. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (frameThread != null) {
            return this;
        }
        String path = System.getProperty(FRAMES_PROPERTY);
        final File file = path == null ? null : new File(path);
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames(file);
            }
        }, "CameraSource frames");
        frameThread.setDaemon(true);
        frameThread.start();
        return this;
    }

    /** Ends the frames thread; no frame is handed on after this returns. */
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = frameThread;
            frameThread = null;
        }
        if (thread == null) {
            return;
        }
        thread.interrupt();
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    private void readFrames(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while (!Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null) {
                detector.receiveFrame(line);
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (IOException | InterruptedException e) {
            // Stopped, or the file went away: no more frames.
        }
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Kept for the caller; frames come from the file either way. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
