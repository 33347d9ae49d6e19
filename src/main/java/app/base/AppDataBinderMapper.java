/*
 * Resolves this module's data-binding layouts to their binding classes. A layout resource id is
 * first turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag
 * is then checked against the expected "layout/<name>_0" string before the matching binding is
 * built. InnerLayoutIdLookup runs the other way, from tag to resource id, and InnerBrLookup turns
 * variable ids into names. Unknown layouts yield null or 0, and collectDependencies returns the
 * library's base adapters mapper as its one dependency.
 */
package app.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import app.binding.ActivityRetouchResultBindingImpl;
import app.binding.LoadingBindingImpl;
import app.binding.MainViewModelBinding;
import app.binding.PopupShareImageBindingImpl;
import app.binding.RetouchBindingImpl;
import app.binding.TabItemBindingImpl;

import com.vallerix.divecomputer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here.
   */
  final static int LAYOUT_ACTIVITYNEWMAIN = 1;

  final static int LAYOUT_ACTIVITYRETOUCHRESULT = 2;

  final static int LAYOUT_BASELOADING = 3;

  final static int LAYOUT_FRAGMENTRETOUCH = 4;

  final static int LAYOUT_LAYOUTCOMMONTAB = 5;

  final static int LAYOUT_POPUPSHAREIMAGE = 6;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_main, LAYOUT_ACTIVITYNEWMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_retouch_result, LAYOUT_ACTIVITYRETOUCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_loading, LAYOUT_BASELOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_retouch, LAYOUT_FRAGMENTRETOUCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_common_tab, LAYOUT_LAYOUTCOMMONTAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_share_image, LAYOUT_POPUPSHAREIMAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id not in the table gives 0, skips the whole block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Each mapped layout is expected to carry its tag on the root view; an untagged root throws
      // rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYNEWMAIN: {
          // Only the _0 tag variant is accepted; a known layout with any other tag throws instead
          // of falling through.
          if ("layout/activity_new_main_0".equals(tag)) {
            return new MainViewModelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRETOUCHRESULT: {
          if ("layout/activity_retouch_result_0".equals(tag)) {
            return new ActivityRetouchResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_retouch_result is invalid. Received: " + tag);
        }
        case  LAYOUT_BASELOADING: {
          if ("layout/base_loading_0".equals(tag)) {
            return new LoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for base_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRETOUCH: {
          if ("layout/fragment_retouch_0".equals(tag)) {
            return new RetouchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_retouch is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCOMMONTAB: {
          if ("layout/layout_common_tab_0".equals(tag)) {
            return new TabItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_common_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPSHAREIMAGE: {
          if ("layout/popup_share_image_0".equals(tag)) {
            return new PopupShareImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_share_image is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse of the layout table: maps a root tag back to its layout resource id, and gives 0 for
    // a null or unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get gives null for an id not in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps a variable id to its name. Id 0 is "_all", the fieldId value that the retouch binding's
   * change handlers test for.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "image");
      sKeys.put(2, "handler");
      sKeys.put(3, "popup");
      sKeys.put(4, "activity");
      sKeys.put(5, "imageUrl");
      sKeys.put(6, "viewModel");
      sKeys.put(7, "bitmap");
      sKeys.put(8, "fragment");
      sKeys.put(9, "popupWindow");
    }
  }

  /**
   * Keyed by the same tag strings that getDataBinder compares against, so the two tables must be
   * edited together.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_new_main_0", R.layout.activity_new_main);
      sKeys.put("layout/activity_retouch_result_0", R.layout.activity_retouch_result);
      sKeys.put("layout/base_loading_0", R.layout.base_loading);
      sKeys.put("layout/fragment_retouch_0", R.layout.fragment_retouch);
      sKeys.put("layout/layout_common_tab_0", R.layout.layout_common_tab);
      sKeys.put("layout/popup_share_image_0", R.layout.popup_share_image);
    }
  }
}
