/*
 * Declares the typed view handles of the active ultimate-connect layout and the static ways to get
 * them. The inflate overloads build a new view tree from the layout resource, while bind wraps a
 * tree that is already inflated. Overloads without a component pass DataBindingUtil's default one.
 * Either way the binding object comes from DataBindingUtil, which creates the matching subclass
 * whose constructor fills these final fields once.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevex.chiptuning.R;

/**
 * Holds the fragment_ultimate_connect_active layout. Its root is main_lay, so mainLay is the root
 * view. No variables are declared.
 */
public abstract class FragmentUltimateConnectActiveBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout mainLay;

  @NonNull
  public final ImageView ucActiveEngine;

  @NonNull
  public final TextView ucActiveModule;

  @NonNull
  public final TextView ucActiveText;

  @NonNull
  public final TextView ucActiveTitle;

  @NonNull
  public final TextView ucCountdownSimulationBenden;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks. Each view field is
   * set once here and never reassigned.
   */
  protected FragmentUltimateConnectActiveBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout mainLay, ImageView ucActiveEngine,
      TextView ucActiveModule, TextView ucActiveText, TextView ucActiveTitle,
      TextView ucCountdownSimulationBenden) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLay = mainLay;
    this.ucActiveEngine = ucActiveEngine;
    this.ucActiveModule = ucActiveModule;
    this.ucActiveText = ucActiveText;
    this.ucActiveTitle = ucActiveTitle;
    this.ucCountdownSimulationBenden = ucCountdownSimulationBenden;
  }

  @NonNull
  public static FragmentUltimateConnectActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so callers that set none get the app-wide one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUltimateConnectActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // root supplies the layout parameters; the new tree is added to it only when attachToRoot is
    // true.
    return DataBindingUtil.<FragmentUltimateConnectActiveBinding>inflate(inflater, R.layout.fragment_ultimate_connect_active, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentUltimateConnectActiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUltimateConnectActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent is given, so the tree is built detached and without layout parameters from a
    // container.
    return DataBindingUtil.<FragmentUltimateConnectActiveBinding>inflate(inflater, R.layout.fragment_ultimate_connect_active, null, false, bindingComponent);
  }

  public static FragmentUltimateConnectActiveBinding bind(@NonNull View view) {
    // Uses the default component, as the inflate overloads do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of a fragment_ultimate_connect_active layout.
   */
  public static FragmentUltimateConnectActiveBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The layout id selects which binding is created for the view, and the cast narrows the
    // base-type result to this class.
    return (FragmentUltimateConnectActiveBinding)bind(bindingComponent, view, R.layout.fragment_ultimate_connect_active);
  }
}
