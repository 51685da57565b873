package android.databinding;

/**
 * Written by hand in place of the data-binding code generator: the app has no binding
 * adapters, so the component has no methods.
 */
public interface DataBindingComponent {
}
