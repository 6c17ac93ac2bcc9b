package com.tortevex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tortevex.chiptuning.R;

/**
 * This Page indicator is a row of PageIndicatorDotView containing exactly one selected dot.
 * <p>
 * The number of dots is read from the view's attributes.
 */
public class PageIndicatorView extends LinearLayout {

	@Nullable private View selectedDotView; //reference to one selected dot, which gets deselected whenever a new dot is selected

	public PageIndicatorView(final Context context) {
		this(context, null);
	}

	public PageIndicatorView(final Context context, final @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(final Context context, final @Nullable AttributeSet attrs,
	                         final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs, defStyleAttr);
	}

	/**
	 * Only this addView overload checks the child type; the other overloads do not.
	 */
	@Override
	public void addView(final View child) {
		if (!(child instanceof PageIndicatorDotView)) {
			throw new IllegalArgumentException("PageIndicatorView accepts only PageIndicatorDotView");
		}
		super.addView(child);
	}

	/**
	 * Deselects the previous dot first. A negative or too large position leaves no dot selected,
	 * while selectedDotView still points to the old dot.
	 */
	public void setSelected(final int position) {
		if (selectedDotView != null) {
			selectedDotView.setSelected(false);
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (i == position) {
				selectedDotView = getChildAt(i);
				selectedDotView.setSelected(true);
			}
		}
	}

	private void initView(final @Nullable AttributeSet attrs, final int defStyle) {
		setOrientation(HORIZONTAL); //set orientation to horizontal, to display dots in a row
		setGravity(Gravity.CENTER_HORIZONTAL); //center each dot horizontally

		// Without attributes (the code constructor), no dots are created and they must be added
		// with addView.
		if (attrs != null) {
			final TypedArray typedArray = getContext()
					.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, defStyle, 0);
			// Index 0 is the first attribute of the PageIndicatorView styleable, so reordering
			// that styleable changes what is read. A missing value gives zero dots.
			final int dotAmount = typedArray.getInteger(0, 0);
			typedArray.recycle();

			//creates as many dots as specified
			for (int i = 0; i < dotAmount; i++) {
				final PageIndicatorDotView dotView = createDot();
				// The first dot starts selected. With zero dots nothing is selected and
				// selectedDotView stays null.
				if (i == 0) {
					dotView.setSelected(true);
					selectedDotView = dotView;
				}
				// Goes through the checking addView override, which dots always pass.
				addView(dotView);
			}
		}
	}

	@NonNull
	private PageIndicatorDotView createDot() {
		return new PageIndicatorDotView(getContext());
	}
}
