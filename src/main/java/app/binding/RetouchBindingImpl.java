/*
 * Binds the retouch screen. Two button layouts get click listeners and the switch gets a
 * checked-change listener, each built with this binding as its callback target and a numeric
 * source id. Setting the fragment or view model marks a dirty bit and requests a rebind, but
 * executeBindings acts only on the full-invalidation bit 0x4. The listeners are therefore wired
 * once, and the variables are read only when a click arrives, when onItemClick dispatches by
 * source id to the fragment or the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import app.retouch.RetouchClickListener;
import app.retouch.RetouchSwitchListener;

import com.vallerix.divecomputer.BR;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.retouch.RetouchFragment;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchViewModel;

public class RetouchBindingImpl extends RetouchBinding implements RetouchClickListener.ItemClickCallback, RetouchSwitchListener.RetouchHost {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @Nullable
    public final View.OnClickListener clickListenerOne;
    @Nullable
    public final CompoundButton.OnCheckedChangeListener checkListener;
    @Nullable
    public final View.OnClickListener clickListenerTwo;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final LinearLayout firstButton;
    @NonNull
    public final LinearLayout secondButton;
    public long mDirtyFlags = -1L;

    static {
        // The video view and bottom padding are found by id at slots 4 and 5; slots 0 to 3 come
        // from binding tags in the layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video, 4);
        sViewsWithIds.put(R.id.btmPadding, 5);
    }

    public RetouchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private RetouchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 is the padding view, slot 1 the switch and slot 4 the video view; the 0 means no
        // observed local fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0, (View) bindings[5], (Switch) bindings[1], (VideoView) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstButton = (LinearLayout) bindings[2];
        this.firstButton.setTag(null);
        this.secondButton = (LinearLayout) bindings[3];
        this.secondButton.setTag(null);
        this.switchView.setTag(null);
        setRootTag(root);
        // The ids match the cases in onItemClick: clickListenerTwo (id 2) goes on firstButton and
        // clickListenerOne (id 3) on secondButton.
        this.clickListenerOne = new RetouchClickListener(this, 3);
        this.checkListener = new RetouchSwitchListener(this, 1);
        this.clickListenerTwo = new RetouchClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the only bit executeBindings tests, so only this call, not the setters,
            // attaches the listeners.
            mDirtyFlags = 0x4L;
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
        // Variable ids must match the numbers passed to notifyPropertyChanged in the setters
        // below.
        if (BR.fragment == variableId) {
            setFragment((RetouchFragment) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((RetouchViewModel) variable);
        } else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable RetouchFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings; the fragment is used only when a click
            // handler reads mFragment.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable RetouchViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 is not tested either; the view model matters only at click time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock keeps bits set during this pass for the
            // next one.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.firstButton.setOnClickListener(this.clickListenerTwo);
            this.secondButton.setOnClickListener(this.clickListenerOne);
            // The null argument gives the switch no inverse-binding listener, so only
            // checkListener receives checked changes.
            CompoundButtonBindingAdapter.setListeners(this.switchView, this.checkListener, null);
        }
    }

    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // Both fields are read at click time, so the latest fragment and view model are used.
        RetouchFragment fragment = mFragment;
        boolean viewModelJavaLangObjectNull = false;
        RetouchViewModel viewModel = mViewModel;

        switch(sourceId) {
            case 2: {
                // Case 2 tests the fragment, not the view model, because only the fragment is
                // called.
                viewModelJavaLangObjectNull = (fragment) != (null);
                if (viewModelJavaLangObjectNull) {
                    fragment.onFirstButtonClicked();
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // The fragment is passed even when null; only the view model is checked.
                    viewModel.onSecondButtonClicked(fragment);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
