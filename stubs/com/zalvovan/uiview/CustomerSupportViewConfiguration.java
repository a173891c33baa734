/*
 * Stand-in for the platform SDK's CustomerSupport view configuration (see com.zalvovan.ViewConfiguration).
 */
package com.zalvovan.uiview;

import com.zalvovan.ViewConfiguration;

public class CustomerSupportViewConfiguration extends ViewConfiguration {
    public static class Builder extends ViewConfiguration.Builder<CustomerSupportViewConfiguration, Builder> {
        public Builder() {
            super(new CustomerSupportViewConfiguration());
        }
    }
}
