/*
 * Stand-in for the platform SDK's Notice view configuration (see com.zalvovan.ViewConfiguration).
 */
package com.zalvovan.uiview;

import com.zalvovan.ViewConfiguration;

public class NoticeViewConfiguration extends ViewConfiguration {
    public static class Builder extends ViewConfiguration.Builder<NoticeViewConfiguration, Builder> {
        public Builder() {
            super(new NoticeViewConfiguration());
        }
    }
}
