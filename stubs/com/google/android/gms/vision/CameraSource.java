// Stand-in for CameraSource (com.google.android.gms:play-services-vision 19.0.0): the real one
// drives the device camera, which Robolectric does not have, and feeds a detector that is never
// operational there. Here the world in front of a camera is whatever a test passes to
// CameraSource.feed(facing, bitmap): the source started on that facing hands each frame to its
// detector, which passes the result to the app's processor. A source that is not started, or is
// stopped or released, gets nothing. Only the members this app calls, plus feed.
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** The started source holding each camera; starting another on the same facing takes it over. */
    private static final Map<Integer, CameraSource> OPEN = new HashMap<>();

    private final Context context;
    private final Detector<?> detector;
    private final int facing;
    private boolean released;

    private CameraSource(Context context, Detector<?> detector, int facing) {
        this.context = context;
        this.detector = detector;
        this.facing = facing;
    }

    /**
     * The frame in front of the camera with this facing (CAMERA_FACING_FRONT or _BACK). If a
     * source is started on it, its detector decodes the frame and its processor is called
     * synchronously on this thread; returns whether a started source took the frame.
     */
    public static boolean feed(int facing, Bitmap frame) {
        CameraSource source;
        synchronized (OPEN) {
            source = OPEN.get(facing);
        }
        if (source == null) return false;
        source.detector.receiveFrame(frame);
        return true;
    }

    /**
     * Opens the camera: from now on frames fed to this facing reach the detector. Needs the
     * CAMERA permission (SecurityException otherwise); a released source stays closed.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (released) return this;
        if (context != null && context.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("CAMERA permission not granted");
        }
        synchronized (OPEN) {
            OPEN.put(facing, this);
        }
        return this;
    }

    /** Closes the camera; frames are no longer delivered until start is called again. */
    public void stop() {
        synchronized (OPEN) {
            if (OPEN.get(facing) == this) OPEN.remove(facing);
        }
    }

    /** Stops the source for good. The detector is not released (the app does that itself). */
    public void release() {
        stop();
        released = true;
    }

    public static class Builder {

        private final Context context;
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
            this.context = context;
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        /** Accepted and ignored: frames are used at the size they are fed. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /** Accepted and ignored. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(context, detector, facing);
        }
    }
}
