/*
 * A two-page pager adapter: page 0 shows Ultimate Connect devices and page 1 Response Control
 * devices. instantiateItem builds each page's PairedDeviceView once, adds it to the container,
 * reports it to the OnViewReadyListener and caches it in the map keyed by position. Later calls
 * for the same position return the cached view and do not add it again. The same selection
 * listener is handed to both page views, and getView gives callers access to a page once it
 * exists.
 */
package com.tortevex.app.mvp.devices.view.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.mvp.devices.view.PairedDeviceView;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.app.tools.SpanUtil;
import com.tortevex.app.tools.TypefaceUtil;
import com.tortevex.chiptuning.R;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class PairedDevicesAdapter extends PagerAdapter {

    /**
     * The two position constants match MAX_SIZE; instantiateItem treats any position other than 0
     * as Response Control, while getPageTitle treats any position other than 1 as Ultimate
     * Connect.
     */
    public static final int RESPONSE_CONTROL_POSITION = 1;
    public static final int ULTIMATE_CONNECT_POSITION = 0;

    private static final int MAX_SIZE = 2;

    private final Context context;

    /**
     * Pages built so far, keyed by pager position; entries are only ever added, so each position
     * is built and reported once.
     */
    private final Map<Integer, PairedDeviceView> views;

    private OnViewReadyListener onViewReadyListener;

    private PairedDevicesListAdapter.OnPairedDeviceSelectionListener onPairedDeviceSelectionListener;

    public PairedDevicesAdapter(final Context context, final OnViewReadyListener onViewReadyListener,
                                final PairedDevicesListAdapter.OnPairedDeviceSelectionListener onPairedDeviceSelectionListener) {
        this.context = context;
        this.onViewReadyListener = onViewReadyListener;
        this.onPairedDeviceSelectionListener = onPairedDeviceSelectionListener;
        this.views = new HashMap<>();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final PairedDeviceView pairedDeviceView;

        // The first request for a position builds, attaches and announces the view; later requests
        // reuse the cached instance.
        if (!views.containsKey(position)) {
            pairedDeviceView = new PairedDeviceView(container.getContext(),
                    position == ULTIMATE_CONNECT_POSITION ? PairedDeviceViewModel.Type.ULTIMATE_CONNECT : PairedDeviceViewModel.Type.RESPONSE_CONTROL,
                    onPairedDeviceSelectionListener);

            container.addView(pairedDeviceView);

            if (!views.containsKey(position)) {
                // Position 0 triggers onFirstViewReady and every other position triggers
                // onSecondViewReady, once per position, before the view is cached.
                if (position == ULTIMATE_CONNECT_POSITION) {
                    onViewReadyListener.onFirstViewReady(pairedDeviceView);
                } else {
                    onViewReadyListener.onSecondViewReady(pairedDeviceView);
                }
            }

            views.put(position, pairedDeviceView);
        } else {
            pairedDeviceView = views.get(position);
        }

        return pairedDeviceView;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Position 1 gets the Response Control chip name; any other position joins the two
        // Ultimate Connect title parts with one space. Either text is wrapped in a span using the
        // medium typeface.
        return SpanUtil.setSpan(
                position != RESPONSE_CONTROL_POSITION ?
                        String.format("%s %s", context.getString(R.string.ultimate_connect_title_first_part),
                                context.getString(R.string.ultimate_connect_title_second_part)) :
                        context.getString(R.string.chipcontrol_chipname_responsecontrol),
                new CalligraphyTypefaceSpan(TypefaceUtil.getMedium(context)));
    }

    @Nullable
    public PairedDeviceView getView(final int position) {
        // Returns null until instantiateItem has run for that position.
        return views.get(position);
    }

    @Override
    public int getCount() {
        return MAX_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, so identity
        // comparison is enough.
        return view == object;
    }

    public interface OnViewReadyListener {

        void onFirstViewReady(final PairedDeviceView firstView);

        void onSecondViewReady(final PairedDeviceView secondView);
    }
}
