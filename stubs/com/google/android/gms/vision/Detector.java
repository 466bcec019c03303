// Stand-in for Detector (com.google.android.gms:play-services-vision 19.0.0): the real detectors
// need Google Play services and are never operational under Robolectric. Here a detector receives
// the frames its started CameraSource is fed (CameraSource.feed), runs its own detect step and
// hands the result to the app's Processor on the feeding thread; only the members this app calls.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;
    private boolean released;

    /** Receives the detections of every frame this detector is given. */
    public interface Processor<T> {
        /** Called once when the detector is released. */
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** The items found in one frame, keyed by index. */
    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = released ? null : processor;
    }

    /** Stops all delivery; the processor's release() is called and the processor dropped. */
    public void release() {
        if (released) return;
        released = true;
        Processor<T> p = processor;
        processor = null;
        if (p != null) p.release();
    }

    /** Finds the items in one frame; never null (an empty array when nothing is found). */
    protected abstract SparseArray<T> detectIn(Bitmap frame);

    /** Called by CameraSource for each frame it is fed while started. */
    void receiveFrame(Bitmap frame) {
        Processor<T> p = processor;
        if (released || p == null) return;
        SparseArray<T> items = frame == null ? new SparseArray<>() : detectIn(frame);
        p.receiveDetections(new Detections<>(items == null ? new SparseArray<>() : items));
    }
}
