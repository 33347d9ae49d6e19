// Stands in for androidx.databinding:databinding-runtime (not served here): the component
// interface a build generates adapter getters into. This project's adapters are static, so it
// declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
