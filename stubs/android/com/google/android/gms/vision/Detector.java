// Stand-in for Google Mobile Vision's camera and text recognizer (com.google.android.gms.vision,
// play-services-vision), which the Maven registry here does not serve. Written from this app's
// callers only. There is no camera: CameraSource reads its frames from the text file named by the
// system property "bonds.camera.frames", one line = one frame of recognised text.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Releases the processor too; frames that still come are dropped. */
    public void release() {
        Processor<T> current = processor;
        processor = null;
        if (current != null) {
            current.release();
        }
    }

    /** Turns one frame of recognised text into the items the processor receives. */
    protected abstract SparseArray<T> detect(String frameText);

    /** Called by CameraSource on its own thread, once per frame. */
    void receiveFrame(String frameText) {
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<T>(detect(frameText)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
