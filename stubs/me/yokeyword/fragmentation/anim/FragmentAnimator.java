/*
 * Stand-in for Fragmentation 1.3's FragmentAnimator: the transition animation setting that the
 * app's base classes pass around. Fragments switch here without animation, so it holds nothing.
 */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {

    public FragmentAnimator() {
    }
}
