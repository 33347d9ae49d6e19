/*
 * Concrete binding that keeps the retouch result image in step with a RetouchResultViewModel's
 * filter settings. Setters and LiveData change notices only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits, re-registers the three observed
 * LiveData (intensity, enabled, scale) and calls only the BindingAdapter methods whose inputs
 * changed. Click listeners go through onItemClick with an id that picks either closing the
 * activity or saving the bitmap.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import app.retouch.RetouchClickListener;

import com.vallerix.divecomputer.BR;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.common.BindingAdapter;
import com.vallerix.divecomputer.android.common.FilterParams;
import com.vallerix.divecomputer.android.common.TouchImageView;
import com.vallerix.divecomputer.android.main.retouch.RetouchResultActivity;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchResultViewModel;

public class ActivityRetouchResultBindingImpl extends ActivityRetouchResultBinding implements RetouchClickListener.ItemClickCallback {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final ConstraintLayout mboundView0;

  @Nullable
  public final View.OnClickListener mCallback8;

  @Nullable
  public final View.OnClickListener mCallback9;

  @NonNull
  public final ImageView mboundView2;

  @NonNull
  public final TextView mboundView3;

  public long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    // Views found by id rather than by tag go to slots 4 to 6. Slots 0 to 3 are the tagged views,
    // which makes the 7 slots passed to mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.seekRefresh, 4);
    sViewsWithIds.put(R.id.filterScaleSeek, 5);
    sViewsWithIds.put(R.id.txtCompare, 6);
  }

  public ActivityRetouchResultBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityRetouchResultBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 3 is the number of observed LiveData slots, matching ids 0 to 2 used by
    // updateLiveDataRegistration and onFieldChange.
    super(bindingComponent, root, 3, (SeekBar) bindings[5], (ImageView) bindings[4], (TouchImageView) bindings[1], (TextView) bindings[6]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (ImageView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.image.setTag(null);
    setRootTag(root);
    // Callback id 2 is the save action and id 1 is the close action, as dispatched in onItemClick.
    mCallback8 = new RetouchClickListener(this, 2);
    mCallback9 = new RetouchClickListener(this, 1);
    // Initial bind: invalidateAll sets the one bit that every mask includes, so the first pass
    // reads everything and attaches the listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 is the only bit that attaches the click listeners, and it is part of every other
        // mask as well.
        mDirtyFlags = 0x40L;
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
      // These variable ids must match the ids each setter passes to notifyPropertyChanged.
      if (BR.viewModel == variableId) {
          setViewModel((RetouchResultViewModel) variable);
      }
      else if (BR.imageUrl == variableId) {
          setImageUrl((String) variable);
      }
      else if (BR.activity == variableId) {
          setActivity((RetouchResultActivity) variable);
      }
      else {
          // Returning false tells the caller that this binding has no such variable.
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable RetouchResultViewModel ViewModel) {
    // Setting the view model dirties bit 0x8, which is in every read mask, so all four image
    // adapters run on the next pass.
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setImageUrl(@Nullable String ImageUrl) {
    this.mImageUrl = ImageUrl;
    synchronized(this) {
        // Bit 0x10 only feeds the 0x58 mask, so a new URL re-runs loadWithRedFilter alone.
        mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.imageUrl);
    super.requestRebind();
  }

  @Override
  public void setActivity(@Nullable RetouchResultActivity Activity) {
    this.mActivity = Activity;
    synchronized(this) {
        // Bit 0x20 is in no mask of executeBindings. The activity is read from mActivity at click
        // time, so nothing needs rebinding.
        mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.activity);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration: 0 for intensity, 1 for enabled
    // and 2 for scale.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelFilterParamsIntensity((MutableLiveData<Integer>) object, fieldId);
      case 1 :
        return onChangeViewModelFilterParamsEnabled((MutableLiveData<Boolean>) object, fieldId);
      case 2 :
        return onChangeViewModelFilterParamsScale((MutableLiveData<Double>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelFilterParamsIntensity(MutableLiveData<Integer> ViewModelFilterParamsIntensity, int fieldId) {
    // Only fieldId 0, the whole-value change, marks the slot dirty; any other id is reported as
    // unhandled.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelFilterParamsEnabled(MutableLiveData<Boolean> ViewModelFilterParamsEnabled, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelFilterParamsScale(MutableLiveData<Double> ViewModelFilterParamsScale, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Taking and zeroing the flags under the lock keeps bits set during this pass for the next
        // pass instead of losing them.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    Double viewModelFilterParamsScaleGetValue = null;
    MutableLiveData<Integer> viewModelFilterParamsIntensity = null;
    RetouchResultViewModel viewModel = mViewModel;
    Integer viewModelFilterParamsIntensityGetValue = null;
    MutableLiveData<Boolean> viewModelFilterParamsEnabled = null;
    FilterParams viewModelFilterParams = null;
    String imageUrl = mImageUrl;
    Boolean viewModelFilterParamsEnabledGetValue = null;
    MutableLiveData<Double> viewModelFilterParamsScale = null;

    // 0x5f is every bit except 0x20, so filterParams is read unless only the activity changed.
    if ((dirtyFlags & 0x5fL) != 0) {

        if (viewModel != null) {
            // read viewModel.filterParams
            viewModelFilterParams = viewModel.getFilterParams();
        }

        if ((dirtyFlags & 0x49L) != 0) {

                if (viewModelFilterParams != null) {
                    // read viewModel.filterParams.intensity
                    viewModelFilterParamsIntensity = viewModelFilterParams.getIntensity();
                }
            // Points observer slot 0 at the current LiveData, or drops it when there is none, so a
            // replaced filterParams stops notifying through the old object.
            updateLiveDataRegistration(0, viewModelFilterParamsIntensity);


            if (viewModelFilterParamsIntensity != null) {
                // read viewModel.filterParams.intensity.getValue()
                viewModelFilterParamsIntensityGetValue = viewModelFilterParamsIntensity.getValue();
            }
        }
        if ((dirtyFlags & 0x4aL) != 0) {

                if (viewModelFilterParams != null) {
                    // read viewModel.filterParams.enabled
                    viewModelFilterParamsEnabled = viewModelFilterParams.getEnabled();
                }
            updateLiveDataRegistration(1, viewModelFilterParamsEnabled);


            if (viewModelFilterParamsEnabled != null) {
                // read viewModel.filterParams.enabled.getValue()
                viewModelFilterParamsEnabledGetValue = viewModelFilterParamsEnabled.getValue();
            }
        }
        if ((dirtyFlags & 0x4cL) != 0) {

                if (viewModelFilterParams != null) {
                    // read viewModel.filterParams.scale
                    viewModelFilterParamsScale = viewModelFilterParams.getScale();
                }
            updateLiveDataRegistration(2, viewModelFilterParamsScale);


            if (viewModelFilterParamsScale != null) {
                // read viewModel.filterParams.scale.getValue()
                viewModelFilterParamsScaleGetValue = viewModelFilterParamsScale.getValue();
            }
        }
    }
    if ((dirtyFlags & 0x40L) != 0) {

        this.mboundView2.setOnClickListener(mCallback9);
        this.mboundView3.setOnClickListener(mCallback8);
    }
    if ((dirtyFlags & 0x58L) != 0) {

        BindingAdapter.loadWithRedFilter(this.image, imageUrl, viewModelFilterParams);
    }
    // Example: when only scale emits, onFieldChange sets 0x4. This pass then matches 0x5f and
    // 0x4c, reads scale and calls setFilterLevel, while the 0x58, 0x4a and 0x49 adapters are
    // skipped.
    if ((dirtyFlags & 0x4cL) != 0) {

        BindingAdapter.setFilterLevel(this.image, viewModelFilterParamsScale, viewModelFilterParams);
    }
    if ((dirtyFlags & 0x4aL) != 0) {

        BindingAdapter.setFilterable(this.image, viewModelFilterParamsEnabled, viewModelFilterParams);
    }
    if ((dirtyFlags & 0x49L) != 0) {

        BindingAdapter.setSourceStatus(this.image, viewModelFilterParamsIntensity, viewModelFilterParams);
    }
  }
  // callback impls
  @Override
  public final void onItemClick(int callbackArg0, View callbackArg_1) {
    // activity
    RetouchResultActivity activity = mActivity;
    // viewModel
    RetouchResultViewModel viewModel = mViewModel;


    // Ids come from the RetouchClickListener instances built in the constructor; any other id does
    // nothing.
    switch(callbackArg0) {
      case 1: {
        if (activity != null) {

          // Close is skipped when no activity has been set.
          activity.onCloseClick();
        }
        break;
      }
      case 2: {
        if (viewModel != null) {
          // viewModel.filterParams
          FilterParams viewModelFilterParams = viewModel.getFilterParams();

          if (viewModelFilterParams != null) {

            // Saving is skipped when either the view model or its filterParams is null.
            viewModel.saveBitmap(viewModelFilterParams.getOriginalBitmap());
          }
        }
        break;
      }
    }
  }
  /* flag mapping
        flag 0 (0x1L): viewModel.filterParams.intensity
        flag 1 (0x2L): viewModel.filterParams.enabled
        flag 2 (0x4L): viewModel.filterParams.scale
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): imageUrl
        flag 5 (0x20L): activity
        flag 6 (0x40L): null
    flag mapping end*/
}
