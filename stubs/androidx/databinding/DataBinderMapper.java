// Stands in for androidx.databinding:databinding-runtime (not served here): maps a layout id (or
// a root view's layout tag) to the binding class a build generated for it.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** The mappers of the libraries this module's bindings build on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
