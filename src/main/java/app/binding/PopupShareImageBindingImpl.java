/*
 * Wires the share-image popup. Views found in the layout get click listeners that route back into
 * onItemClick with a numeric source id, and three image views get a channel index from the view
 * model's observable share type. Setters store a value, mark a bit in mDirtyFlags and request a
 * rebind. executeBindings takes and clears the flags under the lock and updates only the views
 * whose bits are set. The share type is registered as local field 0, so when it changes,
 * onFieldChange marks bit 0x1 and the next pass redraws the three images.
 */
package app.binding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.retouch.RetouchClickListener;

import com.vallerix.divecomputer.BR;
import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.android.common.CustomBindingAdapter;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchResultViewModel;

public class PopupShareImageBindingImpl extends PopupShareImageBinding implements RetouchClickListener.ItemClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, mapBindings finds all seven views through their binding tags in the layout.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    @Nullable
    public final View.OnClickListener clickListenerOne;
    @Nullable
    public final View.OnClickListener clickListenerTwo;
    @Nullable
    public final View.OnClickListener clickListenerThree;
    @Nullable
    public final View.OnClickListener clickListenerFour;
    @Nullable
    public final View.OnClickListener clickListenerFive;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView firstImage2;
    @NonNull
    public final ImageView secondImage2;
    @NonNull
    public final TextView titleView;
    /**
     * Bits: 0x1 share type changed, 0x2 bitmap, 0x4 popup window, 0x8 activity, 0x10 view model,
     * 0x20 full rebind.
     */
    public long mDirtyFlags = -1L;

    public PopupShareImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The seven slots hold the root at 0 and the six tagged views at 1 to 6, and the
        // constructor below casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private PopupShareImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 declares one observed local field, the share type registered in executeBindings.
        super(bindingComponent, root, 1, (ImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[5]);
        this.firstImage.setTag(null);
        this.secondImage.setTag(null);
        this.thirdImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstImage2 = (ImageView) bindings[1];
        this.firstImage2.setTag(null);
        this.secondImage2 = (ImageView) bindings[2];
        this.secondImage2.setTag(null);
        this.titleView = (TextView) bindings[6];
        this.titleView.setTag(null);
        setRootTag(root);
        // Each listener carries the id that onItemClick switches on: thirdImage gets 4, titleView
        // 5, firstImage 2, secondImage 3 and secondImage2 1, as attached in executeBindings.
        this.clickListenerOne = new RetouchClickListener(this, 4);
        this.clickListenerTwo = new RetouchClickListener(this, 5);
        this.clickListenerThree = new RetouchClickListener(this, 2);
        this.clickListenerFour = new RetouchClickListener(this, 3);
        this.clickListenerFive = new RetouchClickListener(this, 1);
        // Runs after all listeners exist, so the first pass can attach them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 falls inside all three masks tested in executeBindings (0x31, 0x20, 0x22), so a
            // full invalidation redoes the channel index, the listeners and the bitmap in one
            // pass.
            mDirtyFlags = 0x20L;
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
        // Variable ids must match the notifyPropertyChanged values in each setter.
        if (BR.bitmap == variableId) {
            setBitmap((Bitmap) variable);
        } else if (BR.popupWindow == variableId) {
            setPopupWindow((PopupWindow) variable);
        } else if (BR.activity == variableId) {
            setActivity((DiveroidActivity) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((RetouchResultViewModel) variable);
        } else {
            // Unknown ids end here and return false, telling the caller this binding has no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBitmap(@Nullable Bitmap Bitmap) {
        this.mBitmap = Bitmap;
        synchronized(this) {
            // Bit 0x2 alone matches only the 0x22 mask, so a new bitmap redraws firstImage2 and
            // nothing else.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.bitmap);
        super.requestRebind();
    }

    @Override
    public void setPopupWindow(@Nullable PopupWindow PopupWindow) {
        this.mPopupWindow = PopupWindow;
        synchronized(this) {
            // Bit 0x4 matches no mask in executeBindings, because the popup window is read only
            // when a click arrives.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.popupWindow);
        super.requestRebind();
    }

    @Override
    public void setActivity(@Nullable DiveroidActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x8 matches no mask either; the activity is used only by the share click.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable RetouchResultViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 falls in mask 0x31, so a new view model makes executeBindings re-read its
            // share type and move the observation to it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onObservableChanged(fieldId);
        }
        return false;
    }

    // Field id 0 means every property of the observed share type changed.
    public final boolean onObservableChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Only the share-type pass runs for this bit; for example, a share type
                    // changed to 2 redraws the three images with index 2 and leaves the listeners
                    // and bitmap alone.
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class the change matters, and the base class then
            // schedules a rebind.
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock keeps flags set during this pass for the next one
            // instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when there is no view model or no share type, so the images then get index 0.
        int viewModelGetShareType = 0;
        Bitmap bitmap = mBitmap;
        ObservableInt viewModelShareType = null;
        RetouchResultViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x31L) != 0) {


                if (viewModel != null) {
                    // read viewModel.shareType
                    viewModelShareType = viewModel.getShareType();
                }
                // Registering on each pass keeps the observation on the current view model's share
                // type; a null value drops the previous observation.
                updateRegistration(0, viewModelShareType);


                if (viewModelShareType != null) {
                    // read viewModel.shareType.get()
                    viewModelGetShareType = viewModelShareType.get();
                }
        }
        if ((dirtyFlags & 0x31L) != 0) {
            CustomBindingAdapter.setChannelIndex(this.firstImage, viewModelGetShareType);
            CustomBindingAdapter.setChannelIndex(this.secondImage, viewModelGetShareType);
            CustomBindingAdapter.setChannelIndex(this.thirdImage, viewModelGetShareType);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // firstImage, secondImage and thirdImage select share types 0, 1 and 2 through ids 2,
            // 3 and 4. secondImage2 closes the popup, titleView shares the bitmap, and firstImage2
            // gets no listener.
            this.firstImage.setOnClickListener(this.clickListenerThree);
            this.secondImage.setOnClickListener(this.clickListenerFour);
            this.thirdImage.setOnClickListener(this.clickListenerOne);
            this.secondImage2.setOnClickListener(this.clickListenerFive);
            this.titleView.setOnClickListener(this.clickListenerTwo);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            // firstImage2 shows the bitmap, and a null bitmap is handed to the adapter unchanged.
            CustomBindingAdapter.setSrcBitmap(this.firstImage2, bitmap);
        }
    }

    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // Reading the fields at click time uses the values set most recently, even though the
        // popup window and activity never trigger a view update.
        Bitmap bitmap = mBitmap;
        PopupWindow popupWindow = mPopupWindow;
        RetouchResultViewModel viewModel = mViewModel;
        DiveroidActivity activity = mActivity;
        boolean viewModelJavaLangObjectNull = false;

        switch(sourceId) {
            case 2: {
                // Each case does nothing while the view model is null, so clicks before
                // setViewModel are ignored.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.setShareType(0);
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.setShareType(1);
                }
                break;
            }
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.setShareType(2);
                }
                break;
            }
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 1 comes from secondImage2 and passes the current popup window, which is
                    // null if setPopupWindow was never called.
                    viewModel.dismissPopupAndGoBack(popupWindow);
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Id 5 comes from titleView and hands over the activity and bitmap as they are
                    // now; either may be null.
                    viewModel.shareBitmap(activity, bitmap);
                }
                break;
            }
            // Ids outside 1 to 5 are ignored.
            default: {
                break;
            }
        }
    }
}
