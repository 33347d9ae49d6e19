/*
 * Declares the view references and the bindable MainViewModel for the activity_new_main layout.
 * MainViewModelBinding supplies the concrete constructor arguments from the inflated views and
 * implements setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.vallerix.divecomputer.android.common.CustomViewPager;
import com.vallerix.divecomputer.android.main.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;

public abstract class ActivityNewMainBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView animBtn;

  @NonNull
  public final View btmHiddenLayer;

  @NonNull
  public final LinearLayout miniStartBtn;

  @NonNull
  public final LinearLayout miniStartBtnContents;

  @NonNull
  public final ConstraintLayout tabContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CustomViewPager viewPager;

  @NonNull
  public final LottieAnimationView waitMini;

  @Bindable
  public MainViewModel mViewModel;

  /**
   * Every view argument is annotated non-null, and the subclass takes each one from a fixed slot
   * of its mapped bindings array. The final RelativeLayout parameter is accepted but not kept as a
   * field.
   */
  public ActivityNewMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animBtn, View btmHiddenLayer, LinearLayout miniStartBtn,
      LinearLayout miniStartBtnContents, ConstraintLayout tabContainer, TabLayout tabLayout,
      CustomViewPager viewPager, LottieAnimationView waitMini, RelativeLayout waitMiniLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animBtn = animBtn;
    this.btmHiddenLayer = btmHiddenLayer;
    this.miniStartBtn = miniStartBtn;
    this.miniStartBtnContents = miniStartBtnContents;
    this.tabContainer = tabContainer;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.waitMini = waitMini;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);

  @Nullable
  public MainViewModel getViewModel() {
    return mViewModel;
  }
}
