/*
 * Reads barcodes from the camera preview with ZBar and stores the decoded text as a new car's
 * serial number. onCreate opens the camera and attaches a CameraPreview wired to previewCb and
 * autoFocusCB; each frame goes to previewCb, which hands every decoded symbol to addScannedCar.
 * addScannedCar checks the serial, derives a pin code, adds the car through the shared
 * CarInfoManager, stops the preview and finishes with the serial as result. onPause releases the
 * camera and onResume reopens it, while the previewing flag stops the autofocus loop once the
 * camera is released or a car is stored.
 */
package com.tortevex.app.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.view.CustomFillingTextView;
import com.tortevex.chiptuning.R;

import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import timber.log.Timber;

public class BarcodeScanner extends Activity {
	/**
	 * Null after releaseCamera or when opening failed.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	private Activity thisActivity;
	ImageScanner scanner;
	private CarInfoManager carManager = RCApplication.getCarManager();
	private boolean previewing = true;
	/**
	 * Last decoded barcode text; empty until a symbol is read.
	 */
	private String serialNumber = "";
	/**
	 * Kept so the previous error toast can be cancelled before a new one shows.
	 */
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;

		setContentView(R.layout.barcode_preview);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
				
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third pixel column and row rather than all of them.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);
				
		int screenHeight = GraphicTools.getScreenHeightPx(thisActivity);
		int screenWidth = GraphicTools.getScreenWidthPx(thisActivity);
		
		CustomFillingTextView goBackButton = (CustomFillingTextView) findViewById(R.id.barcode_scanner_go_back_button);
		TextTools.changeFonts(goBackButton, "fonts/Roboto-Italic.ttf");
		// On a 1080x1920 screen the button is 1920/14 = 137 px high with 360 px of side padding.
		goBackButton.setLayoutHeight(screenHeight / 14);
		int sidePadding = screenWidth / 3;
		goBackButton.setPadding(sidePadding, 10, sidePadding, 10);		
		goBackButton.setMaxLines(1);
		goBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BarcodeScanner.this.thisActivity.finish();				
			}
		});
		
		CustomFillingTextView textTop = (CustomFillingTextView) findViewById(R.id.barcode_scanner_text_top);		
		textTop.setLayoutHeight(screenHeight / 4);		
		TextTools.changeFonts(textTop, "fonts/Roboto-Italic.ttf");

		CustomFillingTextView textDown = (CustomFillingTextView) findViewById(R.id.barcode_scanner_text_bottom);
		textDown.setLayoutHeight(screenHeight / 4);
		TextTools.changeFonts(textDown, "fonts/Roboto-Italic.ttf");
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause released the camera: back in front, a new one is opened on a new preview surface.
		if (mCamera == null) {
			mCamera = getCameraInstance();
			previewing = true;
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			// The old preview view is removed so the frame holds a single preview, paired with the
			// newly opened camera.
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
		}
	}
	
	/* Checks the scanned serial number and stores it as a new car. */
	public void addScannedCar() {
		if ("".equals(serialNumber)) {
			displayError(R.string.dialog_serial_number__serial_number_empty);
			return;
		} 
		else if (!isValid()) {
			// After any error that returns here, the preview callback stays set, so the next frame
			// is decoded again and scanning continues.
			displayError(R.string.conf_serialnum_unsupportedserialnumber);
			return;
		}

		List<CarData> list;
		list = carManager.getAllCarData();

		CarData car = new CarData();
		car.setSerialNumber(serialNumber);
		if (carManager.isAlreadyAdded(car)) {
			// This serial number was already added
			displayError(R.string.conf_serialnum_serialnumused);
			return;
		}
		
		// Reaching MAX_CARS is the only error that also closes the scanner.
		if (list != null && list.size() == CarInfoManager.MAX_CARS) {
			displayError(R.string.car_list_toomanyserialnums);
			finish();
			return;
		}

		/*
		 * The last 6 digits of the serial number are the pin code for locked
		 * tortevex
		 */
		String serial = car.getSerialNumber();
		// The serial must end in six digits, else it is rejected. Leading zeros are dropped:
		// "000042" becomes 42.
		try {
			// A serial shorter than six characters makes substring throw, and that is caught too;
			// the car has not been stored at this point.
			car.setPinCode(Integer.parseInt(serial.substring(serial.length() - 6, serial.length())));
		} catch (Exception e) {
			displayError(R.string.conf_serialnum_unsupportedserialnumber);
			return;
		}

		carManager.addCar(car);
		// Cleared before finishing so no later frame reaches addScannedCar and the autofocus loop
		// stops.
		previewing = false;
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("SERIAL_NUMBER", serialNumber);
		setResult(Activity.RESULT_OK, resultIntent); // return result
		finish();
	}

	/**
	 * Get the first usable camera instance. Otherwise return NULL if no camera is available
	 */
	@Nullable
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Camera.open() opens the first back-facing camera; if it throws, for instance when
			// the camera is in use, the error is logged and null is returned.
			c = Camera.open();
		} catch (Exception e) {
			Timber.e(e, "Error when open camera");
		}
		return c;
	}

	private boolean isValid() {
		// A serial is valid only when TorteVexType maps it to a known type.
		return TorteVexType.fromSerialNumber(serialNumber) != TorteVexType.RCT_UNKNOWN;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// "Y800" makes ZBar read the first width*height bytes of the frame as 8-bit grey
			// levels.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// scanImage returns the number of symbols found, so 0 means nothing was decoded in
			// this frame.
			if (scanner.scanImage(barcode) != 0) {
				// for all scanned barcode's...				
				for (Symbol sym : scanner.getResults()) {
					//...use its data as serial number
					serialNumber = sym.getData();					
					
					addScannedCar();
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {						
			// Each finished focus schedules the next one a second later through doAutoFocus,
			// giving a repeating loop.
			if (isAutofocusAvaible()) {				
				autoFocusHandler.postDelayed(doAutoFocus, 1000);
			}
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			// releaseCamera and a stored car set this false, so a pending run never touches a
			// released or stopped camera.
			if (previewing) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	private void reScan() {
		previewing = true;		
		mCamera.setPreviewCallback(previewCb);
		mCamera.startPreview();		
		if (isAutofocusAvaible()) {			
			mCamera.autoFocus(autoFocusCB);
		}
	}	

	private void displayError(int resMsg) {
		// Frames arrive many times a second, so an unreadable barcode can raise the same error
		// repeatedly; cancelling keeps only one toast on screen.
		if (toast != null) {
			toast.cancel();
		}
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) thisActivity.findViewById(R.id.toast_layout_root));
		
		TextView text = (TextView) layout.findViewById(android.support.coreui.R.id.text);
		text.setText(getResources().getString(resMsg));
		// Use the theme's large text appearance
		TypedValue typedValue = new TypedValue();
	    Resources.Theme theme = getTheme();
	    // Resolves the theme's large text appearance to a style resource id for setTextAppearance.
	    theme.resolveAttribute(android.R.attr.textAppearanceLarge, typedValue, true);
	    text.setTextAppearance(thisActivity, typedValue.resourceId);
	    // Create a Toast and set the view with the new style
	    toast = new Toast(thisActivity.getApplicationContext());
	    toast.setGravity(Gravity.BOTTOM, 0, 5);
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(layout);
	    TextTools.changeFonts(toast.getView(), "fonts/Roboto-Regular.ttf");
	    toast.show();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The flag is cleared and the callback removed before release, and the field is nulled
			// so onResume knows to reopen the camera.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private boolean isAutofocusAvaible() {
	    // Both the camera and the autofocus features must be reported for the focus loop to run.
	    PackageManager pm = this.getPackageManager();
	    return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && 
	    		pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
	}
}
