/*
 * Shows a fixed warning that only its OK button can close, and sets the fonts of its button, title
 * and message.
 */
package com.tortevex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class DialogWarning extends Dialog {

	public DialogWarning(final Context context, final int theme) {
		super(context, theme);
	}

    /**
     * The cancel-on-outside-touch set here is overridden in onCreate, which runs later and turns
     * cancelling off.
     */
    public DialogWarning(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With cancelling off, neither the back key nor a touch outside closes the dialog,
		// whichever constructor was used.
		setCancelable(false);

		setContentView(R.layout.dialog_warning);

        Optional.ofNullable(getWindow())
                .ifPresent(window -> window.setBackgroundDrawableResource(android.R.color.transparent));

		final Button okButton = (Button) findViewById(R.id.warning_button_ok);
		// dismiss rather than cancel, so no cancel listener runs.
		okButton.setOnClickListener(v -> dismiss());
		TextTools.changeFonts(okButton, "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts((TextView) findViewById(R.id.title), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts((TextView) findViewById(R.id.message2), "fonts/Roboto-Regular.ttf");
	}

}
