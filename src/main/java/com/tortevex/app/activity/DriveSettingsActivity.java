/*
 * Hosts a two-page ViewPager of chip fragments, with page 0 used as the Ultimate page and page 1
 * as the Response Control page, and keeps the shared Bluetooth client connected to the chip that
 * matches the visible page. When the user swipes between the two pages, the page-change listener
 * picks the active car from CarInfoManager, sets the client's chip type, disconnects, and asks the
 * new page's fragment to connect. connectingModule and prevCurrentItem are shared by that listener
 * and the lifecycle and status callbacks. onCreate must build the adapter through initView before
 * onStart, onStop or any fragment request uses it.
 */
package com.tortevex.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.annimon.stream.Stream;
import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.fragment.ChooseChipFragment;
import com.tortevex.app.fragment.UltimateConnectCountDownFragment;
import com.tortevex.app.fragment.UltimateConnectFragment;
import com.tortevex.app.fragment.UpsellingFragment;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.view.adapter.ChipSelectionPagerAdapter;
import com.tortevex.chiptuning.databinding.ActivityDriveSettingsBinding;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

@SuppressLint("ClickableViewAccessibility")
public class DriveSettingsActivity extends ActivityBase implements BluetoothClient.BluetoothStatusListener {
    /**
     * Intent extra read by checkIntent: INACTIVE_KEY selects the inactive fragment, COUNTDOWN_KEY
     * the countdown fragment, and any other value, ACTIVE_KEY included, the active fragment.
     */
    public static final String FRAGMENT_EXTRA = "FRAGMENT_EXTRA";
    public static final String INACTIVE_KEY = "INACTIVE";
    public static final String ACTIVE_KEY = "ACTIVE";
    public static final String COUNTDOWN_KEY = "COUNTDOWN";
    ActivityDriveSettingsBinding binding;
    ChipSelectionPagerAdapter adapter;
    CarInfoManager carInfoManager = RCApplication.getCarManager();
    // 0 = idle, 1 = connecting to Ultimate, 2 = connecting to Response Control
    int connectingModule = 0;
    /**
     * Page index recorded at the last page switch that passed the connectingModule guard in
     * loadFragment; starting at 0 means the first move from page 0 to page 1 counts as a switch to
     * Response Control.
     */
    int prevCurrentItem = 0;

    /**
     * Assigned in onCreate and handed out by getListener; it is null until then.
     */
    private RequestSwitchFragmentListener listener;

    /**
     * Lets a fragment ask the activity to swap the content of its page; the NULL instance only
     * logs each request and changes nothing.
     */
    public interface RequestSwitchFragmentListener {
        RequestSwitchFragmentListener NULL = new RequestSwitchFragmentListener() {
            @Override
            public void requestCountDownFragment() {
                Timber.d("Request count down fragment");
            }

            @Override
            public void requestActiveFragment() {
                Timber.d("Request active fragment");
            }

            @Override
            public void requestInactiveFragment() {
                Timber.d("Request inactive fragment");
            }
        };

        void requestCountDownFragment();

        void requestActiveFragment();

        void requestInactiveFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each request is forwarded to the adapter. adapter is only assigned later in initView,
        // but it is read when a method runs, not when the listener is created.
        listener = new RequestSwitchFragmentListener() {
            @Override
            public void requestCountDownFragment() {
                adapter.setCountDownFragment();
            }

            @Override
            public void requestActiveFragment() {
                adapter.setActiveFragment();
            }

            @Override
            public void requestInactiveFragment() {
                adapter.setInactiveFragment();
            }
        };
        // Builds the binding and adapter that every later lifecycle method reads, starting on the
        // page NavigationHelper reports.
        initView(NavigationHelper.getChooseChipPosition(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared so the guard in loadFragment, which skips a switch to the module already being
        // connected, cannot block the first swipe after a restart.
        connectingModule = 0;
        RCApplication.getTorteVexBluetoothClient().registerBluetoothStatusListener(this);
        // Started here and stopped in onStop, so the warm-up check runs only while the activity is
        // visible.
        RCApplication.getTorteVexBluetoothClient().runCheckingWarmupTimeCountDown();
        // When no chip is connected but page 0 still holds the countdown fragment, the page
        // content is replaced by the control fragment.
        if (!RCApplication.getTorteVexBluetoothClient().getIsConnected() &&
                adapter.getItem(0) instanceof UltimateConnectCountDownFragment) {
            adapter.setControlFragment();
        }
    }

    @Override
    protected void onStop() {
        RCApplication.getTorteVexBluetoothClient().stopCheckingWarmupTimeCountDown();
        RCApplication.getTorteVexBluetoothClient().unregisterBluetoothStatusListener(this);
        // getFragment returns null for pages the adapter has not created, so each entry is checked
        // before its listeners are detached.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getFragment(i) != null) {
                adapter.getFragment(i).disconnectListeners();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.unbind();
        // Detaches fragment listeners again on destroy, with the same null check as onStop.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getFragment(i) != null) {
                adapter.getFragment(i).disconnectListeners();
            }
        }
    }

    @Override
    protected void onDemoExit() {
        // The visible page's fragment handles the demo exit before the base class does.
        ChooseChipFragment currentFragment = adapter.getFragment(binding.viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.onDemoExit();
        }
        super.onDemoExit();
    }

    @Override
    public void onConnectionStatusChanged(boolean isConnected) {
        // Whatever the event, the field ends as 0: either condition sets it, and otherwise it was
        // already 0. So any status change ends the in-progress state and reopens the loadFragment
        // guard.
        if (!isConnected || connectingModule != 0) {
            connectingModule = 0;
        }
    }

    public RequestSwitchFragmentListener getListener() {
        return listener;
    }

    /**
     * Builds the help-desk open animation from the given layout, font lists and click listener and
     * starts it at once; fragmentAction is passed through to the animation.
     */
    public void showInfo(@LayoutRes int frameLayout, @IdRes int fragmentContainer, List<Integer> regularFontItems, List<Integer> mediumFontItems, View.OnClickListener onClickListener,
                         Callable<Integer> fragmentAction) {
        AnimationTools.createHelpdeskOpenAnimation(
                this, onClickListener, frameLayout, regularFontItems, mediumFontItems, fragmentContainer, fragmentAction).start();
    }

    /**
     * Builds and starts the matching close animation, passing the open and close callables
     * through.
     */
    public void closeInfo(int frameLayoutId, int fragmentContainer, Callable<Integer> openAction, Callable<Integer> closeAction) {
        AnimationTools.createHelpdeskCloseAnimation(
                this, this, frameLayoutId, fragmentContainer, openAction, closeAction).start();
    }

    public void checkIntent() {
        if (getIntent() != null && getIntent().hasExtra(FRAGMENT_EXTRA)) {
            // Only runs when the extra is present, so a plain launch keeps whatever page content
            // the adapter was built with.
            switch (getIntent().getStringExtra(FRAGMENT_EXTRA)) {
                case INACTIVE_KEY:
                    adapter.setInactiveFragment();
                    break;
                case COUNTDOWN_KEY:
                    adapter.setCountDownFragment();
                    break;
                default:
                    adapter.setActiveFragment();
            }
        }
    }

    /**
     * May return null when the current page's fragment has not been created.
     */
    public Fragment getCurrentFragment() {
        return adapter.getFragment(binding.viewPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's ChipConnectController asks to enable Bluetooth through this activity.
        if (requestCode == ChipConnectController.REQUEST_ENABLE_BT && getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks every page, not just the visible one, so a countdown on a page that is off screen
     * also counts.
     */
    public boolean isCountDownVisible() {
        return Stream.range(0, adapter.getCount())
                .anyMatch(i -> adapter.getFragment(i) instanceof UltimateConnectCountDownFragment);
    }

    private void initView(int currentItem) {
        // Inflated with attachToRoot false; the root is added to the content container only after
        // the pager and listener are wired up.
        binding = ActivityDriveSettingsBinding.inflate(LayoutInflater.from(this), getContentContainer(), false);
        // The adapter gets the starting page and setInfoButtonVisibility as a callback.
        adapter = new ChipSelectionPagerAdapter(getSupportFragmentManager(), currentItem, this::setInfoButtonVisibility);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Last position handled. It is null until the first selection, so that one is always
            // handled, and a repeated selection of the same page is ignored.
            private Integer actualPosition = null;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Timber.tag("TAG_UI").v("ViewPager onPageSelected(%d)", position);

                if (actualPosition == null || position != actualPosition) {

                    binding.pageIndicator.setSelected(position);

                    // Reads the pager's current item rather than the position argument; the scroll
                    // checks below do the same.
                    ChooseChipFragment currentFragment = adapter.getFragment(binding.viewPager.getCurrentItem());

                    setInfoButtonVisibility(currentFragment);

                    // At most one of these is true. Example: prevCurrentItem 1 and current item 0
                    // gives scrolledToUltimate true and scrolledToControl false. A selection of
                    // the page already recorded gives both false, and loadFragment then does
                    // nothing.
                    boolean scrolledToUltimate = checkUltimateScrollState();
                    boolean scrolledToControl = checkResponseControlScrollState();

                    Timber.tag("TAG_UI").v("ViewPager scrolledToUltimate %b scrolledToResponseControl %b", scrolledToUltimate, scrolledToControl);
                    loadFragment(scrolledToUltimate, scrolledToControl);
                    actualPosition = position;

                }
            }

            private boolean checkResponseControlScrollState() {
                return (binding.viewPager.getCurrentItem() == 1 && prevCurrentItem == 0);
            }

            private boolean checkUltimateScrollState() {
                return (binding.viewPager.getCurrentItem() == 0 && prevCurrentItem == 1);
            }

            private void loadFragment(boolean scrolledToUltimate, boolean scrolledToResponseControl) {
                boolean doReconnect = false;
                // Example: connectingModule is 1 and the user returns to page 0. The switch is
                // skipped and prevCurrentItem keeps its old value, so no second reconnect to the
                // same module starts.
                if ((scrolledToUltimate && connectingModule != 1) || (scrolledToResponseControl && connectingModule != 2)) {
                    Timber.tag("TAG_UI").d("ViewPager scrolledToUltimate %b scrolledToResponseControl %b", scrolledToUltimate, scrolledToResponseControl);
                    ChooseChipFragment currentFragment = adapter.getFragment(binding.viewPager.getCurrentItem());
                    ChooseChipFragment prevFragment = adapter.getFragment(prevCurrentItem);
                    // Updated before the Upselling checks, so a switch that is blocked by an
                    // upselling page is still recorded as the new previous page.
                    prevCurrentItem = binding.viewPager.getCurrentItem();

                    // If either page shows upselling, neither branch runs and doReconnect stays
                    // false.
                    if (scrolledToUltimate && !(currentFragment instanceof UpsellingFragment) && !(prevFragment instanceof UpsellingFragment)) {
                        Timber.tag("TAG_UI").d("Scroll to Ultimate");
                        connectingModule = 1;
                        // Example: one plaintext Ultimate car and no binary one selects that car.
                        // Two plaintext cars, or one of each kind, falls to the else branch. A car
                        // whose type reports both transmissions appears in both lists.
                        List<CarData> plaintextCarList = Stream.of(carInfoManager.getAllCarData())
                                .filter(carData -> carData.getTorteVexType().isUltimateModule() && carData.getTorteVexType().hasPlaintextTransmission())
                                .toList();
                        List<CarData> binaryCarList = Stream.of(carInfoManager.getAllCarData())
                                .filter(carData -> carData.getTorteVexType().isUltimateModule() && carData.getTorteVexType().hasBinaryTransmission())
                                .toList();
                        if (plaintextCarList.size() == 1 && binaryCarList.isEmpty()) {
                            carInfoManager.setNewAct(DriveSettingsActivity.this, plaintextCarList.get(0));
                            doReconnect = true;
                        } else if (plaintextCarList.isEmpty() && binaryCarList.size() == 1) {
                            carInfoManager.setNewAct(DriveSettingsActivity.this, binaryCarList.get(0));
                            doReconnect = true;
                        } else {
                            // With no single match the active car is cleared and the client type
                            // set to unknown; the reconnect then takes the stored car whose chip the
                            // scan finds.
                            carInfoManager.setNewAct(DriveSettingsActivity.this, null);
                            RCApplication.getTorteVexBluetoothClient().setTorteVexType(TorteVexType.RCT_UNKNOWN);
                            doReconnect = true;
                        }
                    } else if (scrolledToResponseControl && !(currentFragment instanceof UpsellingFragment) && !(prevFragment instanceof UpsellingFragment)) {
                        Timber.tag("TAG_UI").d("Scroll to Response Control");
                        connectingModule = 2;
                        // Unlike the Ultimate branch, only an exact single match reconnects. With
                        // zero or several Response Control cars the active car is cleared, the
                        // type is set to unknown, and no reconnect happens.
                        List<CarData> onlyXlr = Stream.of(RCApplication.getCarManager().getAllCarData())
                                                      .filter(carData -> carData.getTorteVexType().isResponseControl())
                                                      .toList();
                        if (onlyXlr.size() == 1) {
                            carInfoManager.setNewAct(DriveSettingsActivity.this, onlyXlr.get(0));
                            RCApplication.getTorteVexBluetoothClient().setTorteVexType(TorteVexType.RCT_XLR);
                            doReconnect = true;
                        } else {
                            carInfoManager.setNewAct(DriveSettingsActivity.this, null);
                            RCApplication.getTorteVexBluetoothClient().setTorteVexType(TorteVexType.RCT_UNKNOWN);
                        }
                    }
                    if (doReconnect) {
                        Timber.tag("TAG_UI").d("Will reconnect with chip %s", RCApplication.getTorteVexBluetoothClient().getTorteVexType());
                        // The previous page's listeners are detached before the client
                        // disconnects, then the new page's fragment starts its own connection.
                        if (prevFragment != null) {
                            prevFragment.disconnectListeners();
                        }
                        RCApplication.getTorteVexBluetoothClient().disconnect();
                        // Moving to page 1 from a page that is not an UltimateConnectFragment also
                        // resets page content to the control fragment before connecting.
                        if (scrolledToResponseControl && !(prevFragment instanceof UltimateConnectFragment)) {
                            adapter.setControlFragment();
                        }
                        if (currentFragment != null) {
                            currentFragment.connectToChip();
                        }
                        // Runs only after a reconnect, so the drawer reflects the car just
                        // selected.
                        refreshDrawerContent();
                    }
                }
            }
        });
        getContentContainer().addView(binding.getRoot());

        getInfoButton().ifPresent(infoButton -> infoButton.setOnClickListener(view -> {
            // The click goes to the info listener of the visible page's fragment; nothing happens
            // when there is no fragment or no listener.
            if (adapter.hasFragments() && adapter.getFragment(binding.viewPager.getCurrentItem()) != null) {
                View.OnClickListener listener = adapter.getFragment(binding.viewPager.getCurrentItem()).getOnOpenInfoClickListener();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        }));

        // Sets the pager and the indicator explicitly, since the indicator is otherwise only
        // updated from onPageSelected.
        binding.viewPager.setCurrentItem(currentItem);
        binding.pageIndicator.setSelected(currentItem);

        // Upselling is set up next, and checkIntent runs last, so an intent extra decides the
        // final page content.
        setupUpselling();

        checkIntent();
    }

    /**
     * The button is shown only when the fragment exists and provides an info listener, and is GONE
     * otherwise; the adapter also calls this as its callback.
     */
    final void setInfoButtonVisibility(ChooseChipFragment fragment) {
        getInfoButton()
                .ifPresent(infoButton -> infoButton.setVisibility(
                        (fragment != null &&
                                fragment.getOnOpenInfoClickListener() != null) ? View.VISIBLE : View.GONE));
    }

    private void setupUpselling() {
        // ofNullable gives a count of 0 when getAllCarData returns null, so both pages then switch
        // to upselling. Example: if every stored car is Response Control, this count is 0 and the
        // Ultimate page shows upselling, while the second count below is non-zero and page 1 keeps
        // its normal content.
        long count = Stream.ofNullable(carInfoManager.getAllCarData())
                .filter(carData -> !carData.getTorteVexType().isResponseControl())
                .count();

        if (count == 0) {
            adapter.setUltimateConnectUpselling();
        }

        count = Stream.ofNullable(carInfoManager.getAllCarData())
                .filter(carData -> carData.getTorteVexType().isResponseControl())
                .count();

        if (count == 0) {
            adapter.setResponseControlUpselling();
        }
    }
}
