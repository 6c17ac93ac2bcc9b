/*
 * Android view for the paired-devices screen: a toolbar, tabs bound to a ViewPager, and one
 * button. The pager adapter builds a PairedDeviceView per page and calls back when each is ready,
 * and the stored view model's ultimate-connect or response-control list is then pushed into it.
 * Selection changes from the pages flip the button between add and delete modes, and the button's
 * selected state decides which listener call a click makes. Selection queries and removals go to
 * whichever page is current, and navigation goes through the hosting activity.
 */
package com.tortevex.app.mvp.devices.view;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.error.NotImplementedException;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.app.mvp.devices.view.adapter.PairedDevicesAdapter;
import com.tortevex.app.mvp.devices.view.adapter.PairedDevicesListAdapter;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDevicesViewModel;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.databinding.ViewPairedDevicesBinding;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PairedDevicesViewImpl extends FrameLayout implements PairedDevicesView, PairedDevicesAdapter.OnViewReadyListener, PairedDevicesListAdapter.OnPairedDeviceSelectionListener {

    private PairedDevicesActivity activity;
    private PairedDevicesViewModel viewModel;
    /**
     * Starts as the logging default so that button or toolbar clicks before setListener do not hit
     * a null listener.
     */
    private PairedDevicesView.Listener listener = PairedDevicesView.Listener.INSTANCE;
    private ViewPairedDevicesBinding binding;
    private PairedDevicesAdapter adapter;

    public PairedDevicesViewImpl(@NonNull PairedDevicesActivity activity) {
        super(activity);
        this.activity = activity;
        binding = ViewPairedDevicesBinding.inflate(LayoutInflater.from(getContext()), this, true);
        adapter = new PairedDevicesAdapter(getContext(), this, this);
        initView();
    }

    @Override
    public void onDestroy() {
        binding.unbind();
    }

    @Override
    public void showError(@NonNull com.tortevex.app.error.Error error) {
        if (error.getReason() instanceof NotImplementedException) {
            Toast.makeText(getContext(), error.getReason().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setViewModel(PairedDevicesViewModel viewModel) {
        // Only stored here; the pages read it when the adapter reports them ready, so it has to be
        // set before that happens.
        this.viewModel = viewModel;
    }

    @Override
    public void onFirstViewReady(PairedDeviceView view) {
        view.setViewModel(viewModel.getUltimateConnect());
    }

    @Override
    public void onSecondViewReady(PairedDeviceView view) {
        view.setViewModel(viewModel.getResponseControl());
    }

    @Override
    public void closeView() {
        activity.onBackPressed();
    }

    @Override
    public void onPairedDeviceUnselected(PairedDeviceViewModel item) {
        setAddButton();
    }

    @Override
    public void onPairedDeviceSelected(PairedDeviceViewModel item) {
        setDeleteButton();
    }

    @Override
    public void openConfiguration() {
        NavigationHelper.openConfiguration(activity, true, false);
    }

    @Override
    public void removeDevice(PairedDeviceViewModel item) {
        // Acts on the visible page, which is the page the selection came from; if that page's view
        // is not built, nothing is removed and the button keeps its mode.
        PairedDeviceView view = adapter.getView(binding.viewPager.getCurrentItem());
        if (view != null) {
            view.removeDevice(item);
            setAddButton();
        }
    }

    @Override
    public PairedDeviceViewModel getSelectedDevice() {
        PairedDeviceView view = adapter.getView(binding.viewPager.getCurrentItem());
        return view != null ? view.getSelectedViewModel() : null;
    }

    @Override
    public List<PairedDeviceViewModel> getAllDevices(PairedDeviceViewModel.Type type) {
        // Reads the page at RESPONSE_CONTROL_POSITION and returns null when that page has no view
        // yet, which the presenter then saves as an empty batch.
        PairedDeviceView view = adapter.getView(PairedDevicesAdapter.RESPONSE_CONTROL_POSITION);
        return view != null ? view.getAllDevices() : null;
    }

    @Override
    public void openDriveSettings(boolean isResponseControl, boolean hasActiveCar) {
        // Maps isResponseControl to 1 or 0 for NavigationHelper.openChooseChip.
        NavigationHelper.openChooseChip(activity, false, true, isResponseControl ? 1 : 0);
    }

    private void setAddButton() {
        // The unselected button state means add mode; the click handler set in initView checks
        // isSelected.
        binding.button.setSelected(false);
        binding.button.setText(R.string.serialnumber_add_new);
    }

    private void setDeleteButton() {
        binding.button.setSelected(true);
        binding.button.setText(R.string.serialnumber_remove);
    }

    private ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PairedDeviceView view = adapter.getView(position);
                // Each page keeps its own selection, so switching tabs re-derives the button mode
                // from the page now shown.
                if (view != null && view.getSelectedViewModel() != null) {
                    setDeleteButton();
                } else {
                    setAddButton();
                }
            }
        };
    }

    private void initView() {
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(getOnPageChangeListener());
        binding.tabs.setupWithViewPager(binding.viewPager);
        binding.button.setOnClickListener(view -> {
            // The selected flag doubles as the mode: setDeleteButton sets it and setAddButton
            // clears it.
            if (binding.button.isSelected()) {
                listener.onDeleteClicked();
            } else {
                listener.onAddClicked();
            }
        });
        // Toolbar navigation runs the presenter's close flow, which saves the response-control
        // names before leaving.
        binding.toolbar.setNavigationOnClickListener(view -> listener.onCloseClicked());
    }

    @Override
    public View asView() {
        return this;
    }
}
