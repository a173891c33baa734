/*
 * Stand-in for the platform SDK's Coupon web view (see com.zalvovan.Result): keeps its view
 * configuration.
 */
package com.zalvovan.uiview;

public final class Coupon {
    public static final int COUPON = 0;

    private static CouponViewConfiguration viewConfiguration = new CouponViewConfiguration.Builder().build();

    private Coupon() {
    }

    public static void setViewConfiguration(CouponViewConfiguration configuration) {
        viewConfiguration = configuration;
    }

    public static CouponViewConfiguration getViewConfiguration() {
        return viewConfiguration;
    }
}
