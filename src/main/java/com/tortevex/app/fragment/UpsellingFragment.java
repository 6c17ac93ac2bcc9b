/*
 * Shows an upsell screen for a type passed in the arguments. getInstance stores the type's int
 * value under TYPE_EXTRA, and onViewCreated turns it back into an UpsellingType for the view model
 * bound to the layout. The two buttons open configuration or the shop through NavigationHelper.
 * The chip connection hooks are empty, and no info click listener is provided.
 */
package com.tortevex.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.model.UpsellingType;
import com.tortevex.app.viewmodel.UpsellingViewModel;
import com.tortevex.chiptuning.databinding.FragmentUpsellingBinding;

public class UpsellingFragment extends ChooseChipFragment {

    private FragmentUpsellingBinding binding;

    private static final String TYPE_EXTRA = "TYPE_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUpsellingBinding.inflate(LayoutInflater.from(getContext()), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments come from getInstance; if the key is absent, getInt returns 0.
        int value = getArguments().getInt(TYPE_EXTRA);
        UpsellingViewModel viewModel = new UpsellingViewModel(UpsellingType.getType(value));

        binding.setViewmodel(viewModel);

        binding.add.setOnClickListener(v -> {
            NavigationHelper.openConfiguration(getActivity(), true, false);
        });

        binding.shop.setOnClickListener(v -> {
            NavigationHelper.openShop(getActivity());
        });
    }


    @Override
    public void connectToChip() {
        //nothing to do here
    }

    @Override
    public void disconnectListeners() {
        //nothing to do here
    }

    /**
     * Use this factory so onViewCreated finds TYPE_EXTRA in the arguments.
     */
    public static UpsellingFragment getInstance(UpsellingType type) {
        Bundle arguments = new Bundle();
        arguments.putInt(TYPE_EXTRA, type.getValue());

        UpsellingFragment result = new UpsellingFragment();
        result.setArguments(arguments);
        return result;
    }

    @Override
    public View.OnClickListener getOnOpenInfoClickListener() {
        // Returns null, so this screen supplies no info-button action.
        return null;
    }
}
