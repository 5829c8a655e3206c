package androidx.databinding;

/**
 * The component the bindings take; the Android build plugin normally generates it. This app's
 * layouts use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
