/*
 * Exposes the toolbar, tabs, pager and button of the view_paired_devices layout as final fields,
 * with no bound variables. Instances come only from the static inflate or bind factories, each
 * ending in DataBindingUtil with this layout id. The concrete subclass passes the located views to
 * the constructor.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tortevex.chiptuning.R;

public abstract class ViewPairedDevicesBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  protected ViewPairedDevicesBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button button, TabLayout tabs, Toolbar toolbar, ViewPager viewPager) {
    // The views are assigned once here, so each field refers to the same view for the life of the
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ViewPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's current default component, which may be null if none was
    // installed.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ViewPairedDevicesBinding>inflate(inflater, R.layout.view_paired_devices, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewPairedDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewPairedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates detached with no parent, so the caller must add the root view to a hierarchy.
    return DataBindingUtil.<ViewPairedDevicesBinding>inflate(inflater, R.layout.view_paired_devices, null, false, bindingComponent);
  }

  public static ViewPairedDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ViewPairedDevicesBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the binding returned for this layout id is a ViewPairedDevicesBinding.
    return (ViewPairedDevicesBinding)bind(bindingComponent, view, R.layout.view_paired_devices);
  }
}
