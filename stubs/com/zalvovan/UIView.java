/*
 * Stand-in for the platform SDK's web view listener (see Result).
 */
package com.zalvovan;

public final class UIView {
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    private UIView() {
    }

    /**
     * No web page can be shown here, so every view fails at once.
     */
    public static void showUnavailable(UIViewListener listener) {
        if (listener != null)
            listener.onFailed();
    }
}
