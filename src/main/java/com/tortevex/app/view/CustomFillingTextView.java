package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView whose height is set in pixels from code, so it fills a fixed share of the screen.
 */
@SuppressLint("AppCompatCustomView")
public class CustomFillingTextView extends TextView {

    public CustomFillingTextView(Context context) {
        super(context);
    }

    public CustomFillingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFillingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the height in pixels and keeps the rest of the layout params. A view that has no
     * layout params yet gets a full-width one.
     */
    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

}
