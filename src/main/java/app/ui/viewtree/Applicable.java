/*
 * Declares a single apply() hook that ViewTreeApplier calls on each implementing view.
 */
package app.ui.viewtree;

public interface Applicable {
    void apply();
}
