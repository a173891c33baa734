/*
 * Stand-in for the platform SDK's Notice web view (see com.zalvovan.Result): keeps its view
 * configuration.
 */
package com.zalvovan.uiview;

public final class Notice {
    public static final int INTRO = 0;
    public static final int INGAME = 1;

    private static NoticeViewConfiguration viewConfiguration = new NoticeViewConfiguration.Builder().build();

    private Notice() {
    }

    public static void setViewConfiguration(NoticeViewConfiguration configuration) {
        viewConfiguration = configuration;
    }

    public static NoticeViewConfiguration getViewConfiguration() {
        return viewConfiguration;
    }
}
