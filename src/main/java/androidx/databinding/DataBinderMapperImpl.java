package androidx.databinding;

/**
 * The app-level data-binding mapper, as the data-binding compiler generates it: it hands the app's layouts to the
 * module's mapper, {@link com.pelnenix.bearing.DataBinderMapperImpl}.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelnenix.bearing.DataBinderMapperImpl());
  }
}
