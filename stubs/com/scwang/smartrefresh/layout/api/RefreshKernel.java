/*
 * Stand-in for SmartRefreshLayout 1.0.3's RefreshKernel: what a header or footer may ask of its
 * layout (the method name keeps the library's spelling).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    /** Paints the area the header uncovers with this color (0: nothing). */
    void requestDrawBackgoundForHeader(int backgroundColor);
}
