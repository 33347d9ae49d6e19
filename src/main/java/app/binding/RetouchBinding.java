/*
 * Abstract binding for the retouch screen that holds a switch, a video view and two bindable
 * values, a fragment and a view model, whose setters a subclass implements; the getters return
 * whatever those setters last stored.
 */
package app.binding;

import android.view.View;
import android.widget.Switch;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.vallerix.divecomputer.android.main.retouch.RetouchFragment;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchViewModel;

public abstract class RetouchBinding extends ViewDataBinding {

    /**
     * Either value may be null, and the subclass click handling checks the relevant one before
     * calling it.
     */
    @Bindable public RetouchFragment mFragment;
    @Bindable public RetouchViewModel mViewModel;
    @NonNull
    public final Switch switchView;
    @NonNull
    public final VideoView videoView;

    public RetouchBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View bottomLayout, Switch switchView, VideoView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.switchView = switchView;
        this.videoView = videoView;
    }

    public abstract void setFragment(@Nullable RetouchFragment fragment);

    public abstract void setViewModel(@Nullable RetouchViewModel viewModel);

    @Nullable
    public RetouchFragment getFragment() {
        return mFragment;
    }

    @Nullable
    public RetouchViewModel getViewModel() {
        return mViewModel;
    }
}
