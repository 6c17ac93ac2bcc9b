/*
 * Gives typed access to the TouchableRecyclerView named list in the view_paired_devices_list
 * layout, with no bound variables. All factories resolve to that layout id: the inflate variants
 * build new views, while bind attaches to a view already inflated from it.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.view.TouchableRecyclerView;
import com.tortevex.chiptuning.R;

public abstract class ViewPairedDevicesListBinding extends ViewDataBinding {
  @NonNull
  public final TouchableRecyclerView list;

  protected ViewPairedDevicesListBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TouchableRecyclerView list) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once, so list always refers to the view found when the binding was built.
    this.list = list;
  }

  @NonNull
  public static ViewPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // With a non-null root and attachToRoot false, the root only supplies layout parameters and
    // the caller attaches the view.
    return DataBindingUtil.<ViewPairedDevicesListBinding>inflate(inflater, R.layout.view_paired_devices_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Passes no parent, so the view is neither attached nor given layout parameters from one.
    return DataBindingUtil.<ViewPairedDevicesListBinding>inflate(inflater, R.layout.view_paired_devices_list, null, false, bindingComponent);
  }

  public static ViewPairedDevicesListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ViewPairedDevicesListBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the binding created for this layout id has this type.
    return (ViewPairedDevicesListBinding)bind(bindingComponent, view, R.layout.view_paired_devices_list);
  }
}
