/*
 * Backs a two-page chip-selection pager whose fragments are kept in a map keyed by position, and
 * getItem checks that map before it builds a default page. Setters swap page 0 between connect
 * states or upselling, and page 1 to upselling: each one replaces the map entry and calls
 * notifyDataSetChanged. Since getItemPosition always reports POSITION_NONE, that call makes the
 * pager destroy its pages and instantiate them again, and the replacement comes back through
 * getItem. The callback given to the constructor runs each time the page at the start position is
 * instantiated.
 */
package com.tortevex.app.view.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.tortevex.app.fragment.ChooseChipFragment;
import com.tortevex.app.fragment.ResponseControlFragment;
import com.tortevex.app.fragment.UltimateConnectActiveFragment;
import com.tortevex.app.fragment.UltimateConnectCountDownFragment;
import com.tortevex.app.fragment.UltimateConnectFragment;
import com.tortevex.app.fragment.UltimateConnectInactiveFragment;
import com.tortevex.app.fragment.UpsellingFragment;
import com.tortevex.app.model.UpsellingType;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ChipSelectionPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "ChipSelectionPagerAdapter";
    private static final int ITEM_COUNT = 2;

    /**
     * Page position mapped to its current fragment; at most two keys, 0 and 1, are ever written.
     */
    private Map<Integer, ChooseChipFragment> fragments = new HashMap<>();

    private int startPosition;

    private OnStartFragmentCreatedListener onStartFragmentCreatedListener =
            OnStartFragmentCreatedListener.NULL;

    public ChipSelectionPagerAdapter(@NonNull FragmentManager fragmentManager,
                                     int startPosition,
                                     @NonNull OnStartFragmentCreatedListener onStartFragmentCreatedListener) {
        super(fragmentManager);
        this.startPosition = startPosition;
        this.onStartFragmentCreatedListener = onStartFragmentCreatedListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChooseChipFragment fragment = (ChooseChipFragment) super.instantiateItem(container, position);
        // A fragment that is already stored under any key is not recorded again, so a replacement
        // put in by a setter stays as it is. A fragment the super call supplies that is not yet in
        // the map, such as one the fragment manager restored, is stored.
        if (!fragments.containsValue(fragment)) {
            fragments.put(position, fragment);
        }

        // Fires on every instantiation of the start page, including each rebuild after
        // notifyDataSetChanged, not just the first.
        if (position == startPosition) {
            onStartFragmentCreatedListener.onStartFragmentCreated(fragment);
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as changed is what lets the setters' map replacements reach the
        // screen.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public ChooseChipFragment getItem(int position) {
        // For example, after setCountDownFragment, position 0 returns the countdown fragment
        // instead of a new UltimateConnectFragment.
        ChooseChipFragment fragment = fragments.get(position);
        if (fragment != null) return fragment;

        // Only position 1 gets ResponseControlFragment; 0 and any other value get
        // UltimateConnectFragment.
        return position != 1 ? new UltimateConnectFragment() : new ResponseControlFragment();
    }

    public ChooseChipFragment getFragment(int fragmentPosition) {
        // Returns null for a position that has not been instantiated or set yet.
        return fragments.get(fragmentPosition);
    }

    public boolean hasFragments() {
        return !fragments.isEmpty();
    }

    public void setControlFragment() {
        // The outgoing page-0 fragment disconnects its listeners before it is replaced; the three
        // other connect-state setters follow the same steps.
        if (fragments.get(0) != null) {
            fragments.get(0).disconnectListeners();
        }
        fragments.put(0, new UltimateConnectFragment());
        notifyDataSetChanged();
    }

    public void setCountDownFragment() {
        if (fragments.get(0) != null) {
            fragments.get(0).disconnectListeners();
        }
        fragments.put(0, new UltimateConnectCountDownFragment());
        notifyDataSetChanged();
    }

    public void setActiveFragment() {
        if (fragments.get(0) != null) {
            fragments.get(0).disconnectListeners();
        }
        fragments.put(0, new UltimateConnectActiveFragment());
        notifyDataSetChanged();
    }

    public void setInactiveFragment() {
        if (fragments.get(0) != null) {
            fragments.get(0).disconnectListeners();
        }
        fragments.put(0, new UltimateConnectInactiveFragment());
        notifyDataSetChanged();
    }

    public void setResponseControlUpselling() {
        // Unlike the page-0 connect setters, these upselling setters replace the entry without
        // calling disconnectListeners on the old fragment.
        fragments.put(1, UpsellingFragment.getInstance(UpsellingType.RESPONSE_CONTROL));
        notifyDataSetChanged();
    }

    public void setUltimateConnectUpselling() {
        fragments.put(0, UpsellingFragment.getInstance(UpsellingType.ULTIMATE_CONNECT));
        notifyDataSetChanged();
    }

    public interface OnStartFragmentCreatedListener {

        OnStartFragmentCreatedListener NULL =
                fragment -> Timber.d("On first fragment created");

        void onStartFragmentCreated(ChooseChipFragment fragment);
    }
}
