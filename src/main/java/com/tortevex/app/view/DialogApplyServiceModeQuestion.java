/*
 * Shows a confirmation dialog with OK and abort buttons on a transparent window. OK cancels the
 * dialog and abort dismisses it, so a caller can tell them apart: Android runs the cancel listener
 * only on cancel, while a dismiss listener runs for both. onCreate makes the dialog non-cancelable
 * after the constructor has run, so neither back nor an outside touch closes it.
 */
package com.tortevex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class DialogApplyServiceModeQuestion extends Dialog
{
    /**
     * Points at this dialog; it is set in onCreate and used by both click listeners.
     */
    private DialogApplyServiceModeQuestion dialog;
    private Button button_ok;
    private Button button_abort;

    public DialogApplyServiceModeQuestion(Context context)
    {
        super(context);
        // Only this constructor removes the title bar; the themed one leaves the window features
        // to its theme.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);

    }

    public DialogApplyServiceModeQuestion(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dialog = this;
        dialog.setCancelable(false);

        this.setContentView(R.layout.dialog_apply_service_mode);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        button_ok = (Button)this.findViewById(R.id.button_ok);
        button_abort = (Button)this.findViewById(R.id.button_abort);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel() also runs any cancel listener before dismissing, which is what marks OK
                // as the confirming choice.
                dialog.cancel();
            }
        };

        View.OnClickListener onClickDismissListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        button_ok.setOnClickListener(onClickListener);
        button_abort.setOnClickListener(onClickDismissListener);

        TextTools.changeFonts(button_ok, "fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(button_abort, "fonts/Roboto-BoldItalic.ttf");

        // The title and message are looked up by support-library ids, which must match ids inside
        // dialog_apply_service_mode.
        TextTools.changeFonts((TextView)this.findViewById(android.support.coreui.R.id.title),
                "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts((TextView)this.findViewById(android.support.design.R.id.message),
                "fonts/Roboto-Regular.ttf");
    }
}
