/*
 * Stand-in for the platform SDK's GameGuide view configuration (see com.zalvovan.ViewConfiguration).
 */
package com.zalvovan.uiview;

import com.zalvovan.ViewConfiguration;

public class GameGuideViewConfiguration extends ViewConfiguration {
    public static class Builder extends ViewConfiguration.Builder<GameGuideViewConfiguration, Builder> {
        public Builder() {
            super(new GameGuideViewConfiguration());
        }
    }
}
