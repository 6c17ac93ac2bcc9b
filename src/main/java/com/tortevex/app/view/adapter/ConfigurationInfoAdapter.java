/*
 * Supplies two fixed configuration-info pages, each inflated from a data-binding layout and filled
 * with instruction text and an image chosen by position. Titles carry a medium-typeface span.
 * Position 1 selects the response-control content, and every other position falls back to the
 * chiptuning content.
 */
package com.tortevex.app.view.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.tools.SpanUtil;
import com.tortevex.app.tools.TypefaceUtil;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.databinding.ViewConfigurationInfoBinding;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class ConfigurationInfoAdapter extends PagerAdapter {

    private static final int ULTIMATE_CONNECT_POSITION = 0;
    private static final int RESPONSE_CONTROL_POSITION = 1;

    private final Context context;

    public ConfigurationInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated unattached and then added to the container explicitly. Its root is
        // both the page view and the key object that isViewFromObject compares.
        ViewConfigurationInfoBinding binding =
                ViewConfigurationInfoBinding.inflate(LayoutInflater.from(context), container, false);
        binding.content.setText(getContentTextResourceId(position));
        binding.image.setImageResource(getImageResourceId(position));
        container.addView(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The typeface span covers the whole title text.
        return SpanUtil.setSpan(getTitle(position), new CalligraphyTypefaceSpan(TypefaceUtil.getMedium(context)));
    }


    @Override
    public int getCount() {
        // Matches the two position constants; getTitle and the resource lookups send any position
        // other than 1 to the chiptuning content.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    private CharSequence getTitle(int position) {
        return position == RESPONSE_CONTROL_POSITION ?
                context.getString(R.string.chipcontrol_title_responsecontrolfamily) :
                context.getString(R.string.chipcontrol_title_chiptuningfamily);
    }

    @StringRes
    private Integer getContentTextResourceId(int position) {
        switch (position) {
            case RESPONSE_CONTROL_POSITION:
                return R.string.serialnumber_responsecontrol_instructions;
            // default shares its branch with position 0, so an unexpected position shows the
            // chiptuning instructions instead of failing.
            default:
            case ULTIMATE_CONNECT_POSITION:
                return R.string.serialnumber_chiptuning_instructions;
        }
    }

    @DrawableRes
    private Integer getImageResourceId(int position) {
        switch (position) {
            case RESPONSE_CONTROL_POSITION:
                return R.drawable.config_1_info_xlr_chip;
            default:
            case ULTIMATE_CONNECT_POSITION:
                return R.drawable.config_1_info_chip;
        }
    }
}
