/*
 * Stand-in for the platform SDK's Coupon view configuration (see com.zalvovan.ViewConfiguration).
 */
package com.zalvovan.uiview;

import com.zalvovan.ViewConfiguration;

public class CouponViewConfiguration extends ViewConfiguration {
    public static class Builder extends ViewConfiguration.Builder<CouponViewConfiguration, Builder> {
        public Builder() {
            super(new CouponViewConfiguration());
        }
    }
}
