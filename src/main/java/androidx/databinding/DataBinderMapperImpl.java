package androidx.databinding;

/**
 * The mapper a data-binding build generates for the app: DataBindingUtil asks it for the binding
 * of a layout, and it hands on to the app's own mapper (and, through it, to the libraries').
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  public DataBinderMapperImpl() {
    addMapper(new app.base.AppDataBinderMapper());
  }
}
