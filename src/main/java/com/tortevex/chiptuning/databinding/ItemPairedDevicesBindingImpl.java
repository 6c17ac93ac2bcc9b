/*
 * Keeps one paired-device row in step with its view model, listener and type. Setters and view
 * model property notifications only set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the object lock and updates just the views whose inputs
 * changed. Data also flows back: checkbox clicks go through mCallback1 to the listener, and text
 * typed into the name field is written into the view model's name by an inverse listener. The bits
 * are 0x1 view model replaced or fully changed, 0x2 listener, 0x4 type, 0x8 name, 0x10 checked and
 * 0x20 full refresh.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.tortevex.chiptuning.BR;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.generated.callback.OnClickListener;

public class ItemPairedDevicesBindingImpl extends ItemPairedDevicesBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // container has an id but no bound expression, so mapBindings finds it by id and stores it
        // at index 5, after the bound views at 0 to 4.
        sViewsWithIds.put(R.id.container, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;

    public ItemPairedDevicesBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at index 0, the serial number text, name text, name input and
        // checkbox at 1 to 4, and container at 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemPairedDevicesBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observer slot 0, which setViewModel registers and
        // onFieldChange dispatches on.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags of the mapped bound views; container, found by id, is left untouched.
        this.checkboxPairedDevice.setTag(null);
        this.inputPairedDeviceName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textPairedDeviceName.setTag(null);
        this.textPairedDeviceSerialNumber.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Replaces the all-bits initial value with 0x20 so the first pass binds every view and
        // installs both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone already satisfies every mask tested
                // in executeBindings (0x24, 0x39, 0x29, 0x31, 0x21 and 0x20).
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false so the caller can tell the variable does not belong to this
        // layout; a value of the wrong class throws ClassCastException at the cast.
        if (BR.listener == variableId) {
            setListener((com.tortevex.app.mvp.devices.view.adapter.PairedDevicesListAdapter.OnViewClickedListener) variable);
        }
        else if (BR.type == variableId) {
            setType((com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel.Type) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListener(@Nullable com.tortevex.app.mvp.devices.view.adapter.PairedDevicesListAdapter.OnViewClickedListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No binding step tests 0x2: the click handler reads mListener at click time, so a new
            // listener applies from the next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    @Override
    public void setType(@Nullable com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel.Type Type) {
        this.mType = Type;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.type);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel ViewModel) {
        // Moves the observer in slot 0 from the previous view model to this one before storing it,
        // so notifications from a row's old model no longer mark this row dirty.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel ViewModel, int fieldId) {
        // whole view model changed
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // name changed
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // checked changed
        else if (fieldId == BR.checked) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Other properties, including any serial number notification, return false and cause no
        // rebind; the serial number is only read again through 0x1 or 0x20.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags in one locked step means a change arriving mid-pass
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelName = null;
        boolean typeResponseControlInt3IntTypeUltimateConnectInt0 = false;
        int androidxDatabindingViewDataBindingSafeUnboxTypeResponsecont = 0;
        boolean viewModelChecked = false;
        // mType and mViewModel are read once, so the whole pass works on one consistent pair even
        // if a setter runs meanwhile.
        com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel.Type Type = mType;
        java.lang.String viewModelSerialNumber = null;
        int typeResponseControlInt3IntTypeUltimateConnectViewGoneViewVisible = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxTypeResponscontrolInt3IntTypeUltimatecon = false;
        com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel viewModel = mViewModel;

        // Mask 0x24 is type or full refresh. The name input is shown only for RESPONSE_CONTROL and
        // the name text only for ULTIMATE_CONNECT. For example, a null type fails both comparisons
        // and hides both views, leaving the checkbox and serial number.
        if ((dirtyFlags & 0x24L) != 0) {
                    androidxDatabindingViewDataBindingSafeUnboxTypeResponscontrolInt3IntTypeUltimatecon = (Type) == (com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel.Type.RESPONSE_CONTROL);

                if((dirtyFlags & 0x24L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxTypeResponscontrolInt3IntTypeUltimatecon) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    androidxDatabindingViewDataBindingSafeUnboxTypeResponsecont = ((androidxDatabindingViewDataBindingSafeUnboxTypeResponscontrolInt3IntTypeUltimatecon) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    typeResponseControlInt3IntTypeUltimateConnectInt0 = (Type) == (com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel.Type.ULTIMATE_CONNECT);

                if((dirtyFlags & 0x24L) != 0) {
                    if(typeResponseControlInt3IntTypeUltimateConnectInt0) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    typeResponseControlInt3IntTypeUltimateConnectViewGoneViewVisible = ((typeResponseControlInt3IntTypeUltimateConnectInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        // 0x39 covers every bit that needs a view model read. With a null view model the defaults
        // stay, so both name views and the serial number text get null and the checkbox is
        // unchecked.
        if ((dirtyFlags & 0x39L) != 0) {


                if ((dirtyFlags & 0x29L) != 0 && viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                }
                if ((dirtyFlags & 0x31L) != 0 && viewModel != null) {
                    // read viewModel.checked
                    viewModelChecked = viewModel.isChecked();
                }
                if ((dirtyFlags & 0x21L) != 0 && viewModel != null) {
                    // read viewModel.serialNumber
                    viewModelSerialNumber = viewModel.getSerialNumber();
                }
        }

        if ((dirtyFlags & 0x31L) != 0) {

            // Runs for 0x31, which is a new model, a checked change or a full refresh; a name-only
            // change (0x8) leaves the checkbox alone.
            CompoundButtonBindingAdapter.setChecked(this.checkboxPairedDevice, viewModelChecked);
        }
        // Only a full refresh installs the click listener and text watcher, because both read
        // mListener and mViewModel when they fire rather than capturing them.
        if ((dirtyFlags & 0x20L) != 0) {

            this.checkboxPairedDevice.setOnClickListener(mCallback1);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPairedDeviceName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPairedDeviceNameandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            // The same name feeds both the input and the read-only text; which of the two is
            // visible is decided by the type block above.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.inputPairedDeviceName, viewModelName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textPairedDeviceName, viewModelName);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            this.inputPairedDeviceName.setVisibility(androidxDatabindingViewDataBindingSafeUnboxTypeResponsecont);
            this.textPairedDeviceName.setVisibility(typeResponseControlInt3IntTypeUltimateConnectViewGoneViewVisible);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textPairedDeviceSerialNumber, viewModelSerialNumber);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // listener
        com.tortevex.app.mvp.devices.view.adapter.PairedDevicesListAdapter.OnViewClickedListener listener = mListener;
        // viewModel
        com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel viewModel = mViewModel;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        // When there is no listener the click is dropped; the view model is passed even when null,
        // so the receiver gets null in that case.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {



            listener.onViewClicked(viewModel);
        }
    }
    /**
     * Installed as the name input's text watcher on a full refresh; on each edit it copies the
     * current text into the view model's name.
     */
    private InverseBindingListener inputPairedDeviceNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.name
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel viewModel = mViewModel;
            // inputPairedDeviceName.getText()
            java.lang.CharSequence inputPairedDeviceNameGetText = null;



            inputPairedDeviceNameGetText = android.databinding.adapters.TextViewBindingAdapter.getTextString(inputPairedDeviceName);
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // Without a view model the edit is dropped and the text exists only in the field.
            if (viewModelJavaLangObjectNull) {




                viewModel.setName(((java.lang.String) (inputPairedDeviceNameGetText)));
            }
        }
    };
}
