package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortevex.chiptuning.R;

/**
 * This view represents one dot of page indicator inside PageIndicatorView.
 * <p>
 * It is inheriting ImageView to keep ImageView.setSelected(boolean) functionality.
 * By setting this dot as selected or not, its state list set the proper color cascade.
 */
@SuppressLint("AppCompatCustomView")
public class PageIndicatorDotView extends ImageView {

	/**
	 * One dot: an image whose selector drawable changes with the selected state.
	 */
	public PageIndicatorDotView(final Context context) {
		this(context, null);
	}

	public PageIndicatorDotView(final Context context, final @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorDotView(final Context context, final @Nullable AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.page_indicator_dot_selector));
		final LinearLayout.LayoutParams params;
		// A view has no layout params while being constructed, so the new params are normally
		// used. addView(View) keeps them. A layout that inflates this view assigns its own params
		// afterwards, replacing these margins.
		if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
			params = (LinearLayout.LayoutParams) getLayoutParams();
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// The same margin goes on both sides, so neighbouring dots are two margins apart. For
		// example, 4 px each side gives an 8 px gap.
		final int horizontalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.page_indicator_horizontal_margin);
		final int verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.page_indicator_vertical_margin);
		params.setMargins(horizontalMargin, verticalMargin,
		                  horizontalMargin, verticalMargin);
		setLayoutParams(params);
	}
}
