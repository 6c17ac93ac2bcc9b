/*
 * Offers a move to a new app. OK cancels the dialog and opens the new app's store page, while
 * abort only dismisses the dialog. The link comes from a string resource and is sent to the store
 * app when it starts with the store's web address.
 */
package com.tortevex.app.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

import timber.log.Timber;

public class DialogUpdateToNewApp extends Dialog {
    private static final String PLAYSTORE_PACKAGE = "com.android.vending";
    private static final String PLAYSTORE_PREFIX = "https://play.google.com";
    /**
     * Set to this in onCreate, so the anonymous listeners, whose own this is the listener, can
     * close the dialog.
     */
    private DialogUpdateToNewApp dialog;
    private Button button_ok;
    private Button button_abort;

    public DialogUpdateToNewApp(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = this;
        setContentView(R.layout.dialog_update_to_new_app);

        final Window window = getWindow();
        if (window != null) {
            // Replaces the default dialog window background with a transparent one, so only the
            // layout's own drawing shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        button_ok = (Button) findViewById(R.id.button_ok);
        button_abort = (Button) findViewById(R.id.button_abort);

        final View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // cancel rather than dismiss, so a cancel listener set by the caller also runs
                // before the store is opened.
                dialog.cancel();
                openAppLinkInStore();
            }
        };

        final View.OnClickListener abortClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        };

        button_ok.setOnClickListener(okClickListener);
        button_abort.setOnClickListener(abortClickListener);
        TextTools.changeFonts(button_ok,"fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(button_abort,"fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts((TextView) findViewById(R.id.title), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts((TextView) findViewById(R.id.message), "fonts/Roboto-Regular.ttf");
    }

    private void openAppLinkInStore() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String newAppUrl = getContext().getString(R.string.new_app_playstore_url);
        intent.setData(Uri.parse(newAppUrl));
        // Only links with the store prefix are pinned to the store package; any other link goes to
        // whatever app handles the URL. If the link is pinned and the store app is absent,
        // startActivity throws and the catch below logs the exception.
        if (newAppUrl.startsWith(PLAYSTORE_PREFIX)) {
            intent.setPackage(PLAYSTORE_PACKAGE);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // if playstore cannot be opened log exception and do nothing
            Timber.w(e);
        }
    }
}
