/*
 * Abstract binding for the retouch result screen: it holds the seek bar, refresh icon, zoomable
 * image and compare label. It also holds three bindable variables (view model, image URL and
 * activity) whose setters ActivityRetouchResultBindingImpl implements by flagging them dirty and
 * requesting a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.vallerix.divecomputer.android.common.TouchImageView;
import com.vallerix.divecomputer.android.main.retouch.RetouchResultActivity;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchResultViewModel;

public abstract class ActivityRetouchResultBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar filterScaleSeek;

  @NonNull
  public final ImageView seekRefresh;

  @NonNull
  public final TouchImageView image;

  @NonNull
  public final TextView txtCompare;

  @Bindable
  public RetouchResultViewModel mViewModel;

  @Bindable
  public String mImageUrl;

  @Bindable
  public RetouchResultActivity mActivity;

  /**
   * In the subclass, the image comes from bindings slot 1 and the other three views come from
   * slots 4 to 6.
   */
  public ActivityRetouchResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar filterScaleSeek, ImageView seekRefresh, TouchImageView image, TextView txtCompare) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterScaleSeek = filterScaleSeek;
    this.seekRefresh = seekRefresh;
    this.image = image;
    this.txtCompare = txtCompare;
  }

  public abstract void setViewModel(@Nullable RetouchResultViewModel viewModel);

  public abstract void setImageUrl(@Nullable String imageUrl);

  public abstract void setActivity(@Nullable RetouchResultActivity activity);
}
