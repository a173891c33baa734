/*
 * Stand-in for the platform SDK's CustomerSupport web view (see com.zalvovan.Result): keeps its view
 * configuration and whether it follows the device orientation.
 */
package com.zalvovan.uiview;

public final class CustomerSupport {
    public static final int HOME = 0;
    public static final int FAQ = 1;
    public static final int INQUIRY = 2;
    public static final int GUIDE = 3;
    public static final int INQUIRY_HISTORY = 4;

    private static CustomerSupportViewConfiguration viewConfiguration = new CustomerSupportViewConfiguration.Builder().build();

    private static final CustomerSupport instance = new CustomerSupport();

    private boolean useOrientation = false;

    private CustomerSupport() {
    }

    public static CustomerSupport getInstance() {
        return instance;
    }

    public void setUseOrientation(boolean useOrientation) {
        this.useOrientation = useOrientation;
    }

    public boolean isUseOrientation() {
        return useOrientation;
    }

    public static void setViewConfiguration(CustomerSupportViewConfiguration configuration) {
        viewConfiguration = configuration;
    }

    public static CustomerSupportViewConfiguration getViewConfiguration() {
        return viewConfiguration;
    }
}
