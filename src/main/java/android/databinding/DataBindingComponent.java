package android.databinding;

/**
 * Holds the instance binding adapters of the app. The app declares none, so the interface is empty.
 */
public interface DataBindingComponent {
}
