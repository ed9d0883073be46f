/*
 * Stand-in for androidx.databinding.DataBindingComponent, part of the AndroidX data-binding runtime (not served).
 * Written from its callers: the generated bindings only pass it through; the app declares no instance binding
 * adapters, so it has no getters.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
