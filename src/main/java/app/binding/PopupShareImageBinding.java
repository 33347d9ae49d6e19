/*
 * Abstract binding for the share-image popup layout. It exposes three image views and four
 * bindable values (a bitmap, the popup window, an activity and a result view model), whose setters
 * a subclass implements. inflate builds the layout without a parent through the library's default
 * component and casts the result to this type, so the layout must bind to this class.
 */
package app.binding;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchResultViewModel;

public abstract class PopupShareImageBinding extends ViewDataBinding {

    /**
     * The subclass setters store into these fields, and its rebind and click handling read them
     * back.
     */
    @Bindable public Bitmap mBitmap;
    @Bindable public PopupWindow mPopupWindow;
    @Bindable public DiveroidActivity mActivity;
    @Bindable public RetouchResultViewModel mViewModel;
    @NonNull
    public final ImageView firstImage;
    @NonNull
    public final ImageView secondImage;
    @NonNull
    public final ImageView thirdImage;

    public PopupShareImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView firstImage, ImageView secondImage, ImageView thirdImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
    }

    public abstract void setBitmap(@Nullable Bitmap bitmap);

    public abstract void setPopupWindow(@Nullable PopupWindow popupWindow);

    public abstract void setActivity(@Nullable DiveroidActivity activity);

    public abstract void setViewModel(@Nullable RetouchResultViewModel viewModel);

    @NonNull
    public static PopupShareImageBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing null and false leaves the returned root without a parent until the caller adds
        // it somewhere.
        return (PopupShareImageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.popup_share_image, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
