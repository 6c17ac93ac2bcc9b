/*
 * Integer ids for data binding variable names; InnerBrLookup in DataBinderMapperImpl maps the same
 * numbers back to these names.
 */
package com.tortevex.chiptuning;

public class BR {
  public static final int _all = 0;

  public static final int viewmodel = 1;

  public static final int name = 2;

  public static final int listener = 3;

  public static final int checked = 4;

  public static final int viewModel = 5;

  public static final int type = 6;
}
