/*
 * Stand-in for SmartRefreshLayout 1.0.3's SpinnerStyle: how a header or footer says it moves.
 * The app's headers read it back by ordinal from an attribute, so the order is fixed. This
 * SmartRefreshLayout moves every header and footer as Translate: they slide in with the content.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale,
    FixedBehind,
    FixedFront,
    MatchLayout
}
