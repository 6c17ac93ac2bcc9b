/*
 * Maps layout resource ids to their data binding classes for this module. A static table turns
 * each R.layout id into a local number from 1 to 11. getDataBinder switches on that number and
 * creates the binding only when the root view's tag equals the expected "layout/<name>_0" string.
 * getLayoutId does the reverse lookup from tag to R.layout id, convertBrIdToString turns BR ids
 * into variable names, and collectDependencies adds the library's own mapper.
 */
package com.tortevex.chiptuning;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.tortevex.chiptuning.databinding.ActivityConfigurationInfoBindingImpl;
import com.tortevex.chiptuning.databinding.ActivityDriveSettingsBindingImpl;
import com.tortevex.chiptuning.databinding.FragmentResponseControlBindingImpl;
import com.tortevex.chiptuning.databinding.FragmentUltimateConnectActiveBindingImpl;
import com.tortevex.chiptuning.databinding.FragmentUltimateConnectCountdownBindingImpl;
import com.tortevex.chiptuning.databinding.FragmentUltimateConnectInactiveBindingImpl;
import com.tortevex.chiptuning.databinding.FragmentUpsellingBindingImpl;
import com.tortevex.chiptuning.databinding.ItemPairedDevicesBindingImpl;
import com.tortevex.chiptuning.databinding.ViewConfigurationInfoBindingImpl;
import com.tortevex.chiptuning.databinding.ViewPairedDevicesBindingImpl;
import com.tortevex.chiptuning.databinding.ViewPairedDevicesListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYCONFIGURATIONINFO = 1;

  private static final int LAYOUT_ACTIVITYDRIVESETTINGS = 2;

  private static final int LAYOUT_FRAGMENTRESPONSECONTROL = 3;

  private static final int LAYOUT_FRAGMENTULTIMATECONNECTACTIVE = 4;

  private static final int LAYOUT_FRAGMENTULTIMATECONNECTCOUNTDOWN = 5;

  private static final int LAYOUT_FRAGMENTULTIMATECONNECTINACTIVE = 6;

  private static final int LAYOUT_FRAGMENTUPSELLING = 7;

  private static final int LAYOUT_ITEMPAIREDDEVICES = 8;

  private static final int LAYOUT_VIEWCONFIGURATIONINFO = 9;

  private static final int LAYOUT_VIEWPAIREDDEVICES = 10;

  private static final int LAYOUT_VIEWPAIREDDEVICESLIST = 11;

  /**
   * One entry per layout. A new layout needs an entry here, a case in getDataBinder and a tag in
   * InnerLayoutIdLookup, all in step.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_configuration_info, LAYOUT_ACTIVITYCONFIGURATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_drive_settings, LAYOUT_ACTIVITYDRIVESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_response_control, LAYOUT_FRAGMENTRESPONSECONTROL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ultimate_connect_active, LAYOUT_FRAGMENTULTIMATECONNECTACTIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ultimate_connect_countdown, LAYOUT_FRAGMENTULTIMATECONNECTCOUNTDOWN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ultimate_connect_inactive, LAYOUT_FRAGMENTULTIMATECONNECTINACTIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_upselling, LAYOUT_FRAGMENTUPSELLING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_paired_devices, LAYOUT_ITEMPAIREDDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_configuration_info, LAYOUT_VIEWCONFIGURATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_paired_devices, LAYOUT_VIEWPAIREDDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_paired_devices_list, LAYOUT_VIEWPAIREDDEVICESLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Layout ids missing from the table map to 0 and fall through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A missing tag throws RuntimeException; a tag that is present but different throws
      // IllegalArgumentException naming the received value.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONFIGURATIONINFO: {
          // Example: a view inflated from activity_configuration_info with tag
          // "layout/activity_configuration_info_0" yields ActivityConfigurationInfoBindingImpl.
          // Any other tag on that layout throws.
          if ("layout/activity_configuration_info_0".equals(tag)) {
            return new ActivityConfigurationInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_configuration_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRIVESETTINGS: {
          if ("layout/activity_drive_settings_0".equals(tag)) {
            return new ActivityDriveSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_drive_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESPONSECONTROL: {
          if ("layout/fragment_response_control_0".equals(tag)) {
            return new FragmentResponseControlBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_response_control is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTULTIMATECONNECTACTIVE: {
          if ("layout/fragment_ultimate_connect_active_0".equals(tag)) {
            return new FragmentUltimateConnectActiveBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ultimate_connect_active is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTULTIMATECONNECTCOUNTDOWN: {
          if ("layout/fragment_ultimate_connect_countdown_0".equals(tag)) {
            return new FragmentUltimateConnectCountdownBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ultimate_connect_countdown is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTULTIMATECONNECTINACTIVE: {
          if ("layout/fragment_ultimate_connect_inactive_0".equals(tag)) {
            return new FragmentUltimateConnectInactiveBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ultimate_connect_inactive is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUPSELLING: {
          if ("layout/fragment_upselling_0".equals(tag)) {
            return new FragmentUpsellingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_upselling is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPAIREDDEVICES: {
          if ("layout/item_paired_devices_0".equals(tag)) {
            return new ItemPairedDevicesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_paired_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCONFIGURATIONINFO: {
          if ("layout/view_configuration_info_0".equals(tag)) {
            return new ViewConfigurationInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_configuration_info is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPAIREDDEVICES: {
          if ("layout/view_paired_devices_0".equals(tag)) {
            return new ViewPairedDevicesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_paired_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPAIREDDEVICESLIST: {
          if ("layout/view_paired_devices_list_0".equals(tag)) {
            return new ViewPairedDevicesListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_paired_devices_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids this module does not know, because every case either returns or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // The multi-view variant returns null for a null or empty array before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. With no switch here, even a known layout returns
      // null once the tag check passes.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Keys are the same "layout/<name>_0" strings that getDataBinder compares against.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a key that is absent, so an unknown BR id yields null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The base adapters mapper from the data binding library is the single dependency returned.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Keys 0 to 6 mirror the BR constants and must change together with them; the capacity of 8 is
     * only an initial size.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewmodel");
      sKeys.put(2, "name");
      sKeys.put(3, "listener");
      sKeys.put(4, "checked");
      sKeys.put(5, "viewModel");
      sKeys.put(6, "type");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Inverse of the tag check in getDataBinder: each tag string maps back to its R.layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_configuration_info_0", com.tortevex.chiptuning.R.layout.activity_configuration_info);
      sKeys.put("layout/activity_drive_settings_0", com.tortevex.chiptuning.R.layout.activity_drive_settings);
      sKeys.put("layout/fragment_response_control_0", com.tortevex.chiptuning.R.layout.fragment_response_control);
      sKeys.put("layout/fragment_ultimate_connect_active_0", com.tortevex.chiptuning.R.layout.fragment_ultimate_connect_active);
      sKeys.put("layout/fragment_ultimate_connect_countdown_0", com.tortevex.chiptuning.R.layout.fragment_ultimate_connect_countdown);
      sKeys.put("layout/fragment_ultimate_connect_inactive_0", com.tortevex.chiptuning.R.layout.fragment_ultimate_connect_inactive);
      sKeys.put("layout/fragment_upselling_0", com.tortevex.chiptuning.R.layout.fragment_upselling);
      sKeys.put("layout/item_paired_devices_0", com.tortevex.chiptuning.R.layout.item_paired_devices);
      sKeys.put("layout/view_configuration_info_0", com.tortevex.chiptuning.R.layout.view_configuration_info);
      sKeys.put("layout/view_paired_devices_0", com.tortevex.chiptuning.R.layout.view_paired_devices);
      sKeys.put("layout/view_paired_devices_list_0", com.tortevex.chiptuning.R.layout.view_paired_devices_list);
    }
  }
}
