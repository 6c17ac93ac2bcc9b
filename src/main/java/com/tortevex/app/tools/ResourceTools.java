package com.tortevex.app.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.ApplicationSettings;
import com.tortevex.app.sharedprefs.ApplicationSettingsManager;
import com.tortevex.chiptuning.R;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class ResourceTools {

    public static final String GO_HOME = "home";
    public static final String GO_SETTINGS = "settings";
    public static final String GO_ULTIMATE = "ultimate";
    public static final String GO_CONFIG = "config";

    private static final String TAG = "ResourceTools";
    /**
     * Toasts use the long display duration.
     */
    private static final int TOAST_TIME = Toast.LENGTH_LONG;

    /**
     * Enable the keeping of the screen on while doing this operation.
     *
     * @param view The view
     */
    public static void enableKeepScreenOn(View view) {
        view.setKeepScreenOn(true);
    }

    /**
     * Disable the keeping of the screen on while doing this operation.
     *
     * @param view The view
     */
    public static void disableKeepScreenOn(View view) {
        view.setKeepScreenOn(false);
    }

	/**
	 * Checks if the device has a camera installed
	 * 
	 * @return True if the device has a camera, false if not.
	 */
	public static boolean isCameraAvailable() {
		// Counts every camera the device reports, front or back.
		return Camera.getNumberOfCameras() > 0;
	}

	/**
	 * Checks if an activity is available for the given action and type.
	 * 
	 * @param context
	 * 
	 * @param action
	 * @param type
	 * @return true/false is intent available
	 */
	public static boolean isIntentAvailable(Context context, String action,
			String type) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		intent.setType(type);
		// With flags 0, all activities matching the action and MIME type are listed. Zero matches
		// returns false.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		Timber.d("Crop intents: " + list.size());
		return list.size() > 0;
	}


	/**
	 * Get the id of one of the current application's resources using the resource name
	 * 
	 * @param context
	 * @param name (string identifier)
     * @param defType (layout/ drawable/ string/ ...)
	 * @return Id of the resource
	 */
	public static int getResourceIdByName(Context context, String name, String defType) {
        // The name is looked up in this app's package. Returns 0 when no resource matches.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * Get the text of the resource.
	 * 
	 * @param context
	 * @param resourceId
	 * @return Text of the resource. Empty string if resourceId is 0.
	 */
	public static String getResourceTextById(Context context, int resourceId) {
        if (resourceId == 0)
			return "";
		// The resource must be unstyled text. Styled strings come back as a non-String
		// CharSequence, and this cast would fail.
		return (String) context.getText(resourceId);
	}

	/**
	 * Show a toast at the bottom of the screen.
	 * 
	 * @param messageId
	 *            The resourceId of the message
	 * @param activity
	 * @return the created toast
	 */
	public static Toast showToast(int messageId, Activity activity) {
		return showToast(activity.getString(messageId), activity);
	}

	/**
	 * Show a toast at the bottom of the screen.
	 * 
	 * @param message
	 * @param activity
	 * @return the created toast
	 */
	public static Toast showToast(String message, Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		// custom_toast must contain a TextView with this support-library id, or setText throws
		// NullPointerException.
		final TextView textView = (TextView) layout.findViewById(android.support.coreui.R.id.text);
		textView.setText(message);


        TypedValue typedValue = new TypedValue();
        // Resolves the theme's large text appearance, following references to the final style
        // resource id.
        activity.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, typedValue, true);
        TextViewCompat.setTextAppearance(textView, typedValue.resourceId);

		Toast toast = new Toast(activity.getApplicationContext());

		// Anchors the toast at the bottom, raised 5 pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 5);
		toast.setDuration(TOAST_TIME);
		toast.setView(layout);
		// Change the font for all textviews
		TextTools.changeFonts(toast.getView(), TextTools.FONT_REGULAR);
		toast.show();

		return toast;
	}

	/**
	 * Change the view of a Dialog
	 * 
	 * @param dialog
	 *            The Dialog to set
	 */
	public static void changeSimpleDialogView(Dialog dialog, Activity act,
			int gravity, int style) {
		// Any failure, such as a null message view or window, is only logged. Styling done before
		// the failure stays applied.
		try {
			TextView view = (TextView) dialog.findViewById(android.R.id.message);
			view.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			view.setBackgroundColor(ContextCompat.getColor(act, R.color.black));
			view.setTextColor(ContextCompat.getColor(act, R.color.fontColor));
            TextViewCompat.setTextAppearance(view, style);

			TextTools.changeFonts(view, TextTools.FONT_REGULAR);

			final Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();

			wlp.gravity = gravity;
			// Clears the dim flag so the screen behind the dialog is not darkened.
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

		} catch (Exception e) {
			Timber.e("" + e.getLocalizedMessage());
		}

	}
	
	public static Dialog createSimpleDialog(String message,Activity act) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(act); 
		builder.setMessage(message);
		dialog =builder.create();
		// Tapping outside dismisses the dialog. The caller still has to show it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
    /**
     * Save e-mail account to sharedPrefs
     */
    public static void saveEmail(Context context, String email) {
        final ApplicationSettingsManager settingsManager = RCApplication.getSettingsManager();
        final ApplicationSettings appSetting;
        // Starts from fresh settings when none are stored, so other fields keep their defaults.
        if (settingsManager.getAppSettings() != null) {
            appSetting = settingsManager.getAppSettings();
        } else {
            appSetting = new ApplicationSettings();
        }

        appSetting.setEmail(email);
        settingsManager.setAppSettings(context, appSetting);
        Timber.d("Email selected and saved to sharedPrefs: " + email);
    }

    /**
     * Get Uri for specific file registered in provider
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".provider". It must match the FileProvider
        // declared for this app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
