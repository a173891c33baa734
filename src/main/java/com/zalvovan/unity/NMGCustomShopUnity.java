/*
 * Forwards nickname and badge-count calls to CustomShop. Badge-count replies go back as an
 * NMGMessage through NMGUnityPlayer.sendMessage, keyed by the caller's handler number.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.uiview.CustomShop;

@SuppressWarnings("unused")
public class NMGCustomShopUnity {
    public static final String VERSION = "1.0.0.4000";

    private static final String TAG = NMGCustomShopUnity.class.getSimpleName();

    public static int nmg_customShop_getLocation() {
        return CustomShop.CUSTOM_SHOP;
    }

    // CustomShop 닉네임 설정
    public static void nmg_customshop_setNickName(String nickName) {
        Log.i(TAG, "nmg_customshop_setNickName  (nickname: " + nickName + ")");
        CustomShop.setNickname(nickName);
    }

    // CustomShop 뱃지 카운트 요청
    public static void nmg_customShop_requestBadgeCount(final int handlerNum) {
        Log.i(TAG, "nmg_customShop_requestBadgeCount");

        // 커스텀샵 뱃지 카운트 요청
        if (handlerNum == 0) {
            CustomShop.requestBadgeCount(null);
        } else {
            CustomShop.requestBadgeCount(new CustomShop.BadgeCountCallback() {
                @Override
                public void onResponse(Result result, int count) {
                    // The handler number travels with the result so the receiver can match this
                    // reply to its request.
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    message.put("count", count);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }
}
