/*
 * A RecyclerView adapter that lists paired devices of one Type through data binding and keeps at
 * most one of them selected. A click toggles the item, unchecks the previously selected item if
 * needed and reports the change to the selection listener. Focus changes on each row's name input
 * update currentFocusedViewPosition. clearFocusOnCurrentActiveView uses that position to send a
 * payload-only update, which clears focus without rebinding the row.
 */
package com.tortevex.app.mvp.devices.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.app.tools.KeyboardUtil;
import com.tortevex.chiptuning.databinding.ItemPairedDevicesBinding;

import java.util.ArrayList;
import java.util.List;

public class PairedDevicesListAdapter extends RecyclerView.Adapter<PairedDevicesListAdapter.ViewHolder> {

    /**
     * Payload marker that makes the three-argument onBindViewHolder only clear the name input's
     * focus.
     */
    private static String CLEAR_INPUT_FOCUS_PAYLOAD_KEY = "clear_input_focus_payload_key";

    public static int UNKNOWN_POSITION = -1;

    /**
     * Row whose name input has focus, or UNKNOWN_POSITION; written only by the focus listener in
     * ViewHolder.bind.
     */
    private int currentFocusedViewPosition;

    /**
     * Last clicked item, shared by every row because ViewHolder is an inner class; it drives the
     * single-selection logic.
     */
    private PairedDeviceViewModel selectedViewModel;

    private OnPairedDeviceSelectionListener listener;

    private PairedDeviceViewModel.Type type;

    private List<PairedDeviceViewModel> pairedDevices;

    public PairedDevicesListAdapter(final OnPairedDeviceSelectionListener listener,
                                    final PairedDeviceViewModel.Type type) {
        this.currentFocusedViewPosition = UNKNOWN_POSITION;
        this.listener = listener;
        this.type = type;
        this.pairedDevices = new ArrayList<>();
    }

    @Override
    public PairedDevicesListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ItemPairedDevicesBinding binding = ItemPairedDevicesBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        // Every row is bound with the adapter's single Type, so one adapter only displays one
        // device family.
        binding.setType(type);

        return new PairedDevicesListAdapter.ViewHolder(binding, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, final List<Object> payloads) {
        // Only a lone payload equal to the marker takes the light path. Any other payload list
        // goes to super, which falls through to the full two-argument bind.
        if (payloadsHoldExactlyOneItem(payloads) && payloads.get(0) != null && payloads.get(0).equals(CLEAR_INPUT_FOCUS_PAYLOAD_KEY)) {
            holder.binding.inputPairedDeviceName.clearFocus();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the item at the holder's current adapter position instead of the position
        // argument.
        holder.bind(pairedDevices.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return pairedDevices.size();
    }

    public void replace(final List<PairedDeviceViewModel> pairedDevices) {
        // The caller's list is copied into the adapter's own list, then everything is redrawn.
        this.pairedDevices.clear();
        this.pairedDevices.addAll(pairedDevices);

        notifyDataSetChanged();
    }

    public void remove(final PairedDeviceViewModel pairedDeviceViewModel) {
        // indexOf matches through PairedDeviceViewModel.equals (serial number, name and type), so
        // a different instance with equal fields is found too.
        final int positionToRemove = pairedDevices.indexOf(pairedDeviceViewModel);

        this.pairedDevices.remove(positionToRemove);

        notifyItemRemoved(positionToRemove);
    }

    public int getCurrentFocusedViewPosition() {
        return currentFocusedViewPosition;
    }

    public void clearFocusOnCurrentActiveView() {
        // Uses the position recorded by the focus listener. The payload sends the rebind to the
        // focus-clearing branch of the three-argument onBindViewHolder.
        notifyItemChanged(currentFocusedViewPosition, CLEAR_INPUT_FOCUS_PAYLOAD_KEY);
    }

    public List<PairedDeviceViewModel> getItems() {
        // Returns the adapter's live backing list. Changes made through it skip the notify calls.
        return pairedDevices;
    }

    private boolean payloadsHoldExactlyOneItem(List<Object> payloads) {
        return payloads != null && payloads.size() == 1;
    }

    public interface OnViewClickedListener {
        void onViewClicked(final PairedDeviceViewModel viewModel);
    }

    public interface OnPairedDeviceSelectionListener {
        void onPairedDeviceUnselected(@NonNull final PairedDeviceViewModel pairedDeviceViewModel);
        void onPairedDeviceSelected(@NonNull final PairedDeviceViewModel pairedDeviceViewModel);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ItemPairedDevicesBinding binding;
        private PairedDevicesListAdapter adapter;

        public ViewHolder(final ItemPairedDevicesBinding binding, final PairedDevicesListAdapter adapter) {
            super(binding.getRoot());

            this.binding = binding;
            this.adapter = adapter;
        }

        public void bind(final PairedDeviceViewModel viewModel) {
            binding.setViewModel(viewModel);
            // Example: A is selected and checked, and B is clicked. B toggles on, A toggles off,
            // onPairedDeviceSelected(B) fires and B becomes selectedViewModel. Clicking B again
            // toggles it off and fires onPairedDeviceUnselected(B).
            binding.setListener(clickedViewModel -> {
                clickedViewModel.toggle();

                if (selectedViewModel != null && selectedViewModel.equals(clickedViewModel)) {
                    if (clickedViewModel.isChecked()) {
                        listener.onPairedDeviceSelected(clickedViewModel);
                    } else {
                        listener.onPairedDeviceUnselected(clickedViewModel);
                    }
                } else {
                    if (selectedViewModel != null && selectedViewModel.isChecked()) {
                        selectedViewModel.toggle();
                    }

                    listener.onPairedDeviceSelected(clickedViewModel);
                }

                selectedViewModel = clickedViewModel;
            });

            // Gaining focus records this row's position for clearFocusOnCurrentActiveView. Losing
            // it resets the position to UNKNOWN_POSITION and closes the soft keyboard.
            binding.inputPairedDeviceName.setOnFocusChangeListener((View view, boolean hasFocus) -> {
                if (hasFocus) {
                    adapter.currentFocusedViewPosition = getAdapterPosition();
                } else {
                    adapter.currentFocusedViewPosition = PairedDevicesListAdapter.UNKNOWN_POSITION;

                    KeyboardUtil.closeKeyboard(view);
                }
            });
        }
    }
}
