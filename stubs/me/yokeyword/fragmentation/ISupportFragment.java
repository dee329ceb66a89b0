// A small stand-in for Fragmentation (me.yokeyword.fragmentation), which the registry does not serve.
package me.yokeyword.fragmentation;

/**
 * A fragment that a SupportActivity or another ISupportFragment can start, and that is told when
 * it becomes visible and when back is pressed.
 */
public interface ISupportFragment {
    /** Called each time the fragment becomes visible to the user. */
    void onSupportVisible();

    /** Returns true when the fragment consumed the back press. */
    boolean onBackPressedSupport();
}
