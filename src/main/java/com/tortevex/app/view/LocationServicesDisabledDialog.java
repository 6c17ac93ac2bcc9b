/*
 * Tells the user that location services are off and offers the system location settings. The OK
 * button opens the settings screen and then closes the dialog. onCreate turns cancelling off, so
 * back and outside touches do not close it.
 */
package com.tortevex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortevex.app.RCApplication;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class LocationServicesDisabledDialog extends Dialog {

    /**
     * Set in onCreate, so the anonymous listeners can reach the dialog.
     */
    private LocationServicesDisabledDialog dialog;
    private Button button_ok;

    public LocationServicesDisabledDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = this;
        // Overrides the constructor's cancel-on-outside-touch, so back and outside touches no
        // longer close the dialog.
        dialog.setCancelable(false);
        setContentView(R.layout.dialog_location_services_disabled);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        button_ok = (Button) findViewById(R.id.button_ok);
        final View.OnClickListener toastListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Turns off the app's GPS use in the GPS helper before closing.
                RCApplication.getGPSHelper().setUseGps(false);
                dialog.dismiss();
            }
        };

        final View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the system screen for turning location on. The dialog closes right after
                // the start call and does not wait for the user to return.
                final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
                dialog.dismiss();
            }
        };

        button_ok.setOnClickListener(okClickListener);

        TextTools.changeFonts(button_ok,"fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts((TextView) findViewById(R.id.message), "fonts/Roboto-Regular.ttf");
    }
}
