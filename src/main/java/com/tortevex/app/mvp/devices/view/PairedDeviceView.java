/*
 * One page of the paired-devices pager: a vertical list of devices of a single type, backed by its
 * own list adapter. It records the item the adapter reports as selected and passes each selection
 * change to the listener given at construction. The outer view uses those calls to swap its
 * button, and this page can still answer which device is selected. Tapping empty list space clears
 * the adapter's focused item.
 */
package com.tortevex.app.mvp.devices.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tortevex.app.mvp.devices.view.adapter.PairedDevicesListAdapter;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.chiptuning.databinding.ViewPairedDevicesListBinding;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PairedDeviceView extends FrameLayout implements PairedDevicesListAdapter.OnPairedDeviceSelectionListener {

    private final ViewPairedDevicesListBinding binding;
    private final PairedDevicesListAdapter adapter;
    private final PairedDevicesListAdapter.OnPairedDeviceSelectionListener listener;
    /**
     * Null when nothing is selected; it is cleared on unselect and after removeDevice.
     */
    private PairedDeviceViewModel selectedPairedDevice;

    public PairedDeviceView(@NonNull Context context, @NonNull PairedDeviceViewModel.Type type, @NonNull PairedDevicesListAdapter.OnPairedDeviceSelectionListener listener) {
        super(context);
        this.listener = listener;
        binding = ViewPairedDevicesListBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // The adapter reports selection to this view rather than straight to the outer listener,
        // so selectedPairedDevice is updated before each change is forwarded.
        adapter = new PairedDevicesListAdapter(this, type);
        init();
    }

    @Override
    public void onPairedDeviceUnselected(PairedDeviceViewModel item) {
        selectedPairedDevice = null;
        listener.onPairedDeviceUnselected(item);
    }

    @Override
    public void onPairedDeviceSelected(PairedDeviceViewModel item) {
        selectedPairedDevice = item;
        listener.onPairedDeviceSelected(item);
    }

    public void removeDevice(PairedDeviceViewModel item) {
        adapter.remove(item);
        // Cleared directly because this path does not go through onPairedDeviceUnselected, so the
        // outer listener is not told here.
        selectedPairedDevice = null;
    }

    public List<PairedDeviceViewModel> getAllDevices() {
        return adapter.getItems();
    }

    public void setViewModel(List<PairedDeviceViewModel> viewModel) {
        adapter.replace(viewModel);
    }

    public PairedDeviceViewModel getSelectedViewModel() {
        return selectedPairedDevice;
    }

    private void init() {
        binding.list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.list.setItemAnimator(new DefaultItemAnimator());
        binding.list.setAdapter(adapter);
        binding.list.setOnNoChildClickListener(() -> {
            // Clears focus only when the adapter has a focused position, meaning one other than
            // UNKNOWN_POSITION.
            if (adapter.getCurrentFocusedViewPosition() != PairedDevicesListAdapter.UNKNOWN_POSITION) {
                adapter.clearFocusOnCurrentActiveView();
            }
        });
    }
}
