package android.databinding;

/**
 * The mapper that DataBindingUtil creates in its static initialiser. It merges the app's mapper
 * with the mappers it depends on (the adapters library, through collectDependencies).
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.tortevex.chiptuning.DataBinderMapperImpl());
  }
}
