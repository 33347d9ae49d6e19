/*
 * Concrete binding for activity_new_main that only maps views. It fills the parent's view fields
 * from a ten-slot bindings array and observes no LiveData. Its view model is stored but never
 * bound into views, so every rebind simply clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.vallerix.divecomputer.BR;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.common.CustomViewPager;
import com.vallerix.divecomputer.android.main.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;

public class MainViewModelBinding extends ActivityNewMainBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final ConstraintLayout mboundView0;

  public long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the tagged root and slots 1 to 9 are found by id. The parent's tabLayout comes
    // from the tb_tab id in slot 4.
    sViewsWithIds.put(R.id.viewPager, 1);
    sViewsWithIds.put(R.id.btmHiddenLayer, 2);
    sViewsWithIds.put(R.id.tabContainer, 3);
    sViewsWithIds.put(R.id.tb_tab, 4);
    sViewsWithIds.put(R.id.mini_start_btn, 5);
    sViewsWithIds.put(R.id.mini_start_btn_contents, 6);
    sViewsWithIds.put(R.id.animBtn, 7);
    sViewsWithIds.put(R.id.wait_mini_layout, 8);
    sViewsWithIds.put(R.id.waitMini, 9);
  }

  public MainViewModelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private MainViewModelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count 0 means no LiveData slots are observed, which matches onFieldChange always
    // returning false.
    super(bindingComponent, root, 0, (LottieAnimationView) bindings[7], (View) bindings[2], (LinearLayout) bindings[5], (LinearLayout) bindings[6], (ConstraintLayout) bindings[3], (TabLayout) bindings[4], (CustomViewPager) bindings[1], (LottieAnimationView) bindings[9], (RelativeLayout) bindings[8]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 only marks the binding as pending; executeBindings reads no bits.
        mDirtyFlags = 0x2L;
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
    if (BR.viewModel == variableId) {
      setViewModel((MainViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MainViewModel ViewModel) {
    // Only stores the model; unlike the retouch binding, no dirty bit, change notice or rebind
    // follows.
    this.mViewModel = ViewModel;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Clearing the flags is the whole pass, so hasPendingBindings reports false afterwards.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
