/*
 * Wraps an inflated checkbox row in a table layout, so that a click anywhere on the inner layout
 * flips the checkbox, and sets a light font on its contents. setText writes to a text view found
 * by id inside that inflated layout.
 */
package com.tortevex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

public class CustomCheckbox extends TableLayout {
    // Objekty
    public TableLayout _layout;
    public CheckBox _check;

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LayoutParams
        setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_checkbox, this, true);

        // The inflated layout must have a table as its first child, with a first row that starts
        // with the checkbox; any other shape makes these casts throw.
        _layout = (TableLayout)getChildAt(0);
        TableRow row = (TableRow)_layout.getChildAt(0);
        _check = (CheckBox)row.getChildAt(0);
        TextTools.changeFonts(_layout, "fonts/Roboto-Light.ttf");

        _layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_check.isChecked()) {
                    _check.setChecked(false);
                } else {
                    _check.setChecked(true);
                }

            }
        });
    }

    public void setText(String text) {
        TextView textView = (TextView)_layout.findViewById(android.support.coreui.R.id.text);
        textView.setText(text);
    }
}
