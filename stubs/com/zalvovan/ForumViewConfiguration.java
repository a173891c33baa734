/*
 * Stand-in for the platform SDK's forum view configuration (see ViewConfiguration).
 */
package com.zalvovan;

public class ForumViewConfiguration extends ViewConfiguration {
    public static class Builder extends ViewConfiguration.Builder<ForumViewConfiguration, Builder> {
        public Builder() {
            super(new ForumViewConfiguration());
        }
    }
}
