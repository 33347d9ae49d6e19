package com.vallerix.divecomputer;

/**
 * Ids of the layout variables, as a data-binding build generates them. They agree with
 * AppDataBinderMapper.InnerBrLookup: one number per name.
 */
public class BR {
  public static final int _all = 0;

  public static final int image = 1;

  public static final int handler = 2;

  public static final int popup = 3;

  public static final int activity = 4;

  public static final int imageUrl = 5;

  public static final int viewModel = 6;

  public static final int bitmap = 7;

  public static final int fragment = 8;

  public static final int popupWindow = 9;
}
