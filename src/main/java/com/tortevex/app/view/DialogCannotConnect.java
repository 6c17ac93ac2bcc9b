/*
 * Shows a connection-failure dialog with cancel and connect buttons and reports the choice to a
 * Listener. Each button dismisses the dialog before calling its callback. Back presses and outside
 * touches cancel the dialog, and the cancel listener reports that as onCancelButtonPressed too.
 * With the one-argument constructor, callbacks go to a no-op listener.
 */
package com.tortevex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.annimon.stream.Optional;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class DialogCannotConnect extends Dialog {
    /**
     * A no-op default, so a dialog built with the one-argument constructor can call the listener
     * without null checks.
     */
    private static final Listener EMPTY_LISTENER = new Listener() {
        @Override
        public void onConnectButtonPressed() {
        }

        @Override
        public void onCancelButtonPressed() {
        }
    };
    private final Listener listener;

    public DialogCannotConnect(Activity context) {
        super(context);

        // Only this constructor removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        listener = EMPTY_LISTENER;
        setCancelable(true);
    }

    public DialogCannotConnect(Activity context, int themeResId, Listener listener) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
        this.listener = listener;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_cannot_connect);

        // The Optional skips the background change if getWindow returns null.
        Optional.ofNullable(getWindow()).ifPresent(window -> window.setBackgroundDrawableResource(android.R.color.transparent));

        // Back presses and outside touches cancel the dialog, so they reach onCancelButtonPressed
        // just like the cancel button does.
        setOnCancelListener(dialog -> {
            dismiss();
            listener.onCancelButtonPressed();
        });

        Button buttonCancel = findViewById(R.id.button_);
        Button buttonConnect = findViewById(R.id.button_ok);

        // Dismiss is used rather than cancel, so the cancel listener above does not fire and each
        // press reports only once.
        buttonCancel.setOnClickListener(v -> {
            dismiss();
            listener.onCancelButtonPressed();
        });

        buttonConnect.setOnClickListener(v -> {
            dismiss();
            listener.onConnectButtonPressed();
        });

        TextTools.changeFonts(buttonCancel, "fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(buttonConnect, "fonts/Roboto-BoldItalic.ttf");

        TextTools.changeFonts(findViewById(android.support.coreui.R.id.title),
                "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(findViewById(android.support.design.R.id.message),
                "fonts/Roboto-Regular.ttf");
    }

    public interface Listener {
        void onConnectButtonPressed();

        void onCancelButtonPressed();
    }
}
