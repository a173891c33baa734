/*
 * Stand-in for the platform SDK's forum mini browser (see com.zalvovan.Result): keeps whether it
 * follows the device orientation.
 */
package com.zalvovan.forum.view;

public class ForumWebView {
    private static final ForumWebView instance = new ForumWebView();

    private boolean useOrientation = false;

    public static ForumWebView getInstance() {
        return instance;
    }

    public void setUseOrientation(boolean useOrientation) {
        this.useOrientation = useOrientation;
    }

    public boolean isUseOrientation() {
        return useOrientation;
    }
}
