package com.norritra.android.commands;

/**
 * Safe-area insets sent to Unity as JSON.
 */
class NativeRect {
    public int left;
    public int right;
    public int top;
    public int bottom;

    /**
     * The argument order is left, right, top, bottom, not the usual left, top, right, bottom.
     */
    NativeRect(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
