/*
 * Stand-in for the platform SDK's forum web view (see Result): no page can be shown here, so
 * showing fails at once; the view configuration is kept.
 */
package com.zalvovan;

public final class ForumUIView {
    private static ForumViewConfiguration viewConfiguration = new ForumViewConfiguration.Builder().build();

    private ForumUIView() {
    }

    public static void showForumWebView(UIView.UIViewListener listener) {
        UIView.showUnavailable(listener);
    }

    public static void showForumWebView(String guildId, UIView.UIViewListener listener) {
        UIView.showUnavailable(listener);
    }

    public static void setViewConfiguration(ForumViewConfiguration configuration) {
        viewConfiguration = configuration;
    }

    public static ForumViewConfiguration getViewConfiguration() {
        return viewConfiguration;
    }
}
