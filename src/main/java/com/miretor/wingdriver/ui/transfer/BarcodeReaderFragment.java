package com.miretor.wingdriver.ui.transfer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Camera barcode reader placed in a screen's layout: shows the camera picture and reports the
 * barcodes it sees (Google Mobile Vision). It reads while the screen is shown and the camera
 * permission is held; the screen asks for the permission itself. A barcode is reported once when
 * it comes into view (with the others in the same picture), to the listener set with setListener
 * and to a host activity that is an OnBarcodeListener. Without a camera (or without the detector) it shows nothing and reports
 * nothing.
 */
public class BarcodeReaderFragment extends Fragment implements SurfaceHolder.Callback, Detector.Processor<Barcode> {

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onCameraPermissionDenied();

        void onScannedMultiple(List<Barcode> barcodes);
    }

    public interface OnBarcodeListener {
        void onBarcodeScanned(Barcode barcode);

        void onCameraStopped();

        void onBarcodesDetected(List<Barcode> barcodes);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BarcodeReaderListener listener;
    private OnBarcodeListener hostListener;
    private SurfaceView surfaceView;
    private BarcodeDetector detector;
    private CameraSource cameraSource;
    private boolean surfaceReady;
    private boolean cameraRunning;
    private volatile boolean paused;
    /**
     * The value seen in the previous frame, so a barcode held in view is reported only once.
     */
    private volatile String lastValue;

    public void setListener(BarcodeReaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBarcodeListener) {
            hostListener = (OnBarcodeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        stopCamera();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        if (detector != null) {
            detector.release();
            detector = null;
        }
        surfaceView = null;
        surfaceReady = false;
        super.onDestroyView();
    }

    /**
     * Stops reporting until resumeScanning; the camera picture goes on.
     */
    public void pauseScanning() {
        paused = true;
    }

    public void resumeScanning() {
        lastValue = null;
        paused = false;
    }

    /**
     * A short beep telling the driver that a barcode was taken.
     */
    public void notifyScanned() {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            mainHandler.postDelayed(tone::release, 300);
        } catch (RuntimeException e) {
            Timber.w(e, "No beep");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera() {
        if (cameraRunning || !surfaceReady || !isResumed()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onCameraPermissionDenied();
            }
            return;
        }
        try {
            if (detector == null) {
                detector = new BarcodeDetector.Builder(requireContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
                detector.setProcessor(this);
            }
            if (!detector.isOperational()) {
                Timber.w("The barcode detector is not available on this device");
                return;
            }
            if (cameraSource == null) {
                cameraSource = new CameraSource.Builder(requireContext(), detector)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setAutoFocusEnabled(true)
                        .setRequestedFps(15f)
                        .build();
            }
            cameraSource.start(surfaceView.getHolder());
            cameraRunning = true;
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "The camera could not be started");
        }
    }

    private void stopCamera() {
        if (cameraRunning && cameraSource != null) {
            cameraSource.stop();
            cameraRunning = false;
            if (hostListener != null) {
                hostListener.onCameraStopped();
            }
        }
    }

    // Called by the detector on its own thread, once per camera frame.
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> items = detections.getDetectedItems();
        if (items.size() == 0) {
            lastValue = null;
            return;
        }
        Barcode first = items.valueAt(0);
        if (paused || first.rawValue == null || first.rawValue.equals(lastValue)) {
            return;
        }
        lastValue = first.rawValue;
        final List<Barcode> barcodes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            barcodes.add(items.valueAt(i));
        }
        mainHandler.post(() -> deliver(barcodes));
    }

    /**
     * The first barcode goes to the single-barcode callbacks, all of them to the others.
     */
    private void deliver(List<Barcode> barcodes) {
        if (!isAdded()) {
            return;
        }
        if (listener != null) {
            listener.onScanned(barcodes.get(0));
            listener.onScannedMultiple(barcodes);
        }
        if (hostListener != null) {
            hostListener.onBarcodeScanned(barcodes.get(0));
            hostListener.onBarcodesDetected(barcodes);
        }
    }

    @Override
    public void release() {
    }
}
