/*
 * Declares the handles for the countdown ultimate-connect layout and the static ways to get them:
 * inflate builds a new tree and bind wraps an existing one. All of these go through
 * DataBindingUtil with this layout's resource id. DataBindingUtil returns the subclass, which maps
 * the tree and passes the views to the protected constructor. Overloads without a component use
 * DataBindingUtil's default one.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevex.chiptuning.R;

/**
 * Holds the fragment_ultimate_connect_countdown layout. No variables are declared; the fragment sets
 * the countdown texts and listeners through these fields.
 */
public abstract class FragmentUltimateConnectCountdownBinding extends ViewDataBinding {
  @NonNull
  public final TextView ucCountdownBreak;

  @NonNull
  public final TextView ucCountdownModule;

  @NonNull
  public final TextView ucCountdownSimulationBenden;

  @NonNull
  public final TextView ucCountdownTime;

  /**
   * A RelativeLayout inside the layout; the subclass keeps the actual root separately as slot 0,
   * so this is not the root view.
   */
  @NonNull
  public final RelativeLayout ultimateConnectMainLay;

  /**
   * Called only by the subclass, which supplies the views cast from their mapped slots; each final
   * field is set once here.
   */
  protected FragmentUltimateConnectCountdownBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView ucCountdownBreak, TextView ucCountdownModule,
      TextView ucCountdownSimulationBenden, TextView ucCountdownTime,
      RelativeLayout ultimateConnectMainLay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ucCountdownBreak = ucCountdownBreak;
    this.ucCountdownModule = ucCountdownModule;
    this.ucCountdownSimulationBenden = ucCountdownSimulationBenden;
    this.ucCountdownTime = ucCountdownTime;
    this.ultimateConnectMainLay = ultimateConnectMainLay;
  }

  @NonNull
  public static FragmentUltimateConnectCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, then defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUltimateConnectCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // root gives the layout parameters; the tree is added to it only when attachToRoot is true.
    return DataBindingUtil.<FragmentUltimateConnectCountdownBinding>inflate(inflater, R.layout.fragment_ultimate_connect_countdown, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentUltimateConnectCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the two-argument overload with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUltimateConnectCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Builds a detached tree with no parent, so layout parameters from a container are not
    // applied.
    return DataBindingUtil.<FragmentUltimateConnectCountdownBinding>inflate(inflater, R.layout.fragment_ultimate_connect_countdown, null, false, bindingComponent);
  }

  public static FragmentUltimateConnectCountdownBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of a fragment_ultimate_connect_countdown layout.
   */
  public static FragmentUltimateConnectCountdownBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The resource id tells the base class which layout the view belongs to, and the cast narrows
    // its base-type result.
    return (FragmentUltimateConnectCountdownBinding)bind(bindingComponent, view, R.layout.fragment_ultimate_connect_countdown);
  }
}
