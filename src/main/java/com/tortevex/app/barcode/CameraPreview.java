package com.tortevex.app.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import timber.log.Timber;

/**
 * Surface that shows the camera preview of the barcode scanner and hands each preview frame to
 * the scanner's callback. The camera may be null when none could be opened; the surface then
 * stays empty.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	@Nullable
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, @Nullable Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			Timber.e(e, "Error when setting camera preview display");
		}
	}

	/**
	 * The scanner releases the camera in onPause, so nothing is left to stop here.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * (Re)starts the preview on the current surface: portrait orientation, the frame callback and
	 * a first focus pass, which the scanner's focus callback repeats.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		try {
			// The preview must be stopped before it is changed.
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// No preview was running.
		}
		try {
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Also thrown once the scanner has released the camera.
			Timber.e(e, "Error when starting camera preview");
			return;
		}
		try {
			mCamera.autoFocus(autoFocusCallback);
		} catch (RuntimeException e) {
			// Cameras without autofocus throw here; the preview runs on without it.
			Timber.e(e, "Error when starting auto focus");
		}
	}
}
