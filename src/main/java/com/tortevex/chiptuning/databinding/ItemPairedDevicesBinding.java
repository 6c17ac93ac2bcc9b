/*
 * Exposes the views of one paired-device list row and the three values it is bound to: a device
 * view model, a click listener and a row type. Callers get an instance through the static inflate
 * or bind factories, which all resolve to the item_paired_devices layout, and then pass values in
 * through the abstract setters. The concrete subclass stores each value in the matching protected
 * field, marks it dirty and schedules a rebind. The getters only read those fields back.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevex.app.mvp.devices.view.adapter.PairedDevicesListAdapter;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.chiptuning.R;

public abstract class ItemPairedDevicesBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxPairedDevice;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EditText inputPairedDeviceName;

  @NonNull
  public final TextView textPairedDeviceName;

  @NonNull
  public final TextView textPairedDeviceSerialNumber;

  /**
   * Held here so the subclass setters can assign it and its binding pass and click handler can
   * read it; it stays null until setViewModel is called.
   */
  @Bindable
  protected PairedDeviceViewModel mViewModel;

  @Bindable
  protected PairedDevicesListAdapter.OnViewClickedListener mListener;

  @Bindable
  protected PairedDeviceViewModel.Type mType;

  protected ItemPairedDevicesBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, CheckBox checkboxPairedDevice, LinearLayout container,
      EditText inputPairedDeviceName, TextView textPairedDeviceName,
      TextView textPairedDeviceSerialNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxPairedDevice = checkboxPairedDevice;
    this.container = container;
    this.inputPairedDeviceName = inputPairedDeviceName;
    this.textPairedDeviceName = textPairedDeviceName;
    this.textPairedDeviceSerialNumber = textPairedDeviceSerialNumber;
  }

  /**
   * Implemented by the subclass, which also starts observing the new view model so later changes
   * to its fields reach the row.
   */
  public abstract void setViewModel(@Nullable PairedDeviceViewModel viewModel);

  @Nullable
  public PairedDeviceViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setListener(
      @Nullable PairedDevicesListAdapter.OnViewClickedListener listener);

  @Nullable
  public PairedDevicesListAdapter.OnViewClickedListener getListener() {
    return mListener;
  }

  public abstract void setType(@Nullable PairedDeviceViewModel.Type type);

  @Nullable
  public PairedDeviceViewModel.Type getType() {
    return mType;
  }

  @NonNull
  public static ItemPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with whatever default binding component DataBindingUtil currently holds, which may
    // be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ItemPairedDevicesBinding>inflate(inflater, R.layout.item_paired_devices, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemPairedDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return DataBindingUtil.<ItemPairedDevicesBinding>inflate(inflater, R.layout.item_paired_devices, null, false, bindingComponent);
  }

  public static ItemPairedDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemPairedDevicesBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Attaches a binding to a view already inflated from item_paired_devices; the cast assumes the
    // resulting binding has this type.
    return (ItemPairedDevicesBinding)bind(bindingComponent, view, R.layout.item_paired_devices);
  }
}
