/*
 * Stand-in for the platform SDK's custom shop (see com.zalvovan.Result): there is no shop server
 * here, so the badge count is 0 with a success; the nickname is kept.
 */
package com.zalvovan.uiview;

import com.zalvovan.Result;

public final class CustomShop {
    public static final int CUSTOM_SHOP = 0;

    public interface BadgeCountCallback {
        void onResponse(Result result, int count);
    }

    private static String nickname;

    private CustomShop() {
    }

    public static void setNickname(String name) {
        nickname = name;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void requestBadgeCount(BadgeCountCallback callback) {
        if (callback != null)
            callback.onResponse(Result.success("CustomShop"), 0);
    }
}
