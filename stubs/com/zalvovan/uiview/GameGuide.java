/*
 * Stand-in for the platform SDK's GameGuide web view (see com.zalvovan.Result): no page can be shown here,
 * so showing fails at once; the view configuration is kept.
 */
package com.zalvovan.uiview;

import com.zalvovan.UIView;

public final class GameGuide {
    public static final int GAME_GUIDE = 0;

    private static GameGuideViewConfiguration viewConfiguration = new GameGuideViewConfiguration.Builder().build();

    private GameGuide() {
    }

    public static void show(String menuID, UIView.UIViewListener listener) {
        UIView.showUnavailable(listener);
    }

    public static void setViewConfiguration(GameGuideViewConfiguration configuration) {
        viewConfiguration = configuration;
    }

    public static GameGuideViewConfiguration getViewConfiguration() {
        return viewConfiguration;
    }
}
