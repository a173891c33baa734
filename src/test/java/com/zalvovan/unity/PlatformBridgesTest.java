/*
 * Calls the static bridge methods that Unity uses for forum, notice, customer support, coupon,
 * game guide, sign-in, shop and notification features. It reads the replies that arrive as JSON
 * messages on NMGObject.Callback. Each test launches the host and names "NMGObject" as the game
 * object, and replies() parses that object's messages in arrival order. A reply carries the
 * caller's handlerNum and usually a result object whose code is 0 or -1. Several calls pass
 * handler 0, and the reply counts show that those calls send no reply.
 */
package com.zalvovan.unity;

import com.zalvovan.ForumUIView;
import com.zalvovan.forum.view.ForumWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.GameGuide;
import com.zalvovan.uiview.Notice;
import com.zalvovan.war.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgesTest {
    @Before
    public void launch() throws Exception {
        UnityHost.launch(null, null);
        NMGUnityPlayer.setGameObject("NMGObject");
    }

    @Test
    public void forumGuildsAreCreatedCheckedUpdatedAndClosed() throws Exception {
        // The call order matters: guild existence is checked before and after closing, and the
        // update after closing is expected to fail.
        NMGForumUnity.nmg_forum_createGuild("{\"guildId\":\"g-1\"}", 1);
        NMGForumUnity.nmg_forum_checkGuildExistence("g-1", 2);
        NMGForumUnity.nmg_forum_updateGuild("{\"guildId\":\"g-1\",\"name\":\"Knights\"}", 3);
        NMGForumUnity.nmg_forum_closeGuild("g-1", "c-1", 4);
        NMGForumUnity.nmg_forum_checkGuildExistence("g-1", 5);
        NMGForumUnity.nmg_forum_updateGuild("{\"guildId\":\"g-1\"}", 6);

        List<JSONObject> replies = replies();
        assertEquals(6, replies.size());
        for (int i = 0; i < 6; i++)
            assertEquals(i + 1, replies.get(i).getInt("handlerNum"));
        assertEquals(0, code(replies.get(0)));
        assertTrue(replies.get(1).getBoolean("isGuild"));
        assertEquals(0, code(replies.get(2)));
        assertEquals(0, code(replies.get(3)));
        assertFalse(replies.get(4).getBoolean("isGuild"));
        // Updating a closed guild answers -1.
        assertEquals(-1, code(replies.get(5)));
    }

    @Test
    public void forumPlayersAndCharactersAreAnsweredFromWhatWasCreated() throws Exception {
        NMGForumUnity.nmg_forum_requestGamePlayer(1);
        NMGForumUnity.nmg_forum_createGamePlayer("{\"nickname\":\"hero\"}", 2);
        NMGForumUnity.nmg_forum_updateGamePlayer("{\"nickname\":\"legend\"}", 3);
        NMGForumUnity.nmg_forum_requestGamePlayer(4);
        NMGForumUnity.nmg_forum_createGameCharacter("{\"characterId\":\"c-1\",\"level\":3}", 5);
        NMGForumUnity.nmg_forum_updateGameCharacter("{\"characterId\":\"c-1\",\"level\":4}", 6);
        NMGForumUnity.nmg_forum_requestGameCharacter("c-1", 7);
        NMGForumUnity.nmg_forum_deleteGameCharacter("c-1", 8);
        NMGForumUnity.nmg_forum_requestGameCharacter("c-1", 9);

        List<JSONObject> replies = replies();
        // Asking before any player exists answers -1 with an empty player object.
        assertEquals(-1, code(replies.get(0)));
        assertEquals(0, replies.get(0).getJSONObject("player").length());
        // The fourth reply shows the nickname from the update, not from the create call.
        assertEquals("legend", replies.get(3).getJSONObject("player").getString("nickname"));
        assertEquals(4, replies.get(6).getJSONObject("character").getInt("level"));
        assertEquals(0, code(replies.get(7)));
        // After deletion the character is answered like a missing one: -1 and an empty object.
        assertEquals(-1, code(replies.get(8)));
        assertEquals(0, replies.get(8).getJSONObject("character").length());
    }

    @Test
    public void guildArticlesAreNewsForMembersOfTheGuildCommunityOnly() throws Exception {
        NMGForumUnity.nmg_forum_createGuild("{\"guildId\":\"g-2\"}", 0);
        // The last argument is the handler; 0 here and in createGuild gives no reply, which is why
        // seven replies are counted.
        NMGForumUnity.nmg_forum_createGuildMember("{\"characterId\":\"c-2\",\"guildId\":\"g-2\"}", 1, 0);
        NMGForumUnity.nmg_forum_createGuildArticle("g-2", "{\"title\":\"Welcome\"}", 1);
        NMGForumUnity.nmg_forum_isNews(1, "c-2", 2);
        NMGForumUnity.nmg_forum_isNews(0, "c-2", 3);
        NMGForumUnity.nmg_forum_isNews(7, "c-2", 4);
        NMGForumUnity.nmg_forum_withdrawGuildMember("g-2", "c-2", 0, 5);
        NMGForumUnity.nmg_forum_isNews(1, "c-2", 6);
        NMGForumUnity.nmg_forum_createGuildArticle("missing", "{}", 7);

        List<JSONObject> replies = replies();
        // Seven nonzero handlers: the first article, three isNews calls, the withdrawal, one more
        // isNews and the article for a missing guild.
        assertEquals(7, replies.size());
        assertTrue(replies.get(0).getLong("articleId") > 0);
        // Only the isNews call with first argument 1 counts the member's article; 0 and 7 answer a
        // count of 0.
        assertEquals(1, replies.get(1).getInt("count"));
        assertTrue(replies.get(1).getBoolean("isNews"));
        assertEquals(0, replies.get(2).getInt("count"));
        assertEquals(0, replies.get(3).getInt("count"));
        assertEquals(0, code(replies.get(4)));
        // After the member withdraws, the same query no longer reports news.
        assertFalse(replies.get(5).getBoolean("isNews"));
        assertEquals(-1, code(replies.get(6)));
    }

    @Test
    public void forumViewsFailAndTheirSettingsAreKept() throws Exception {
        NMGForumUnity.nmg_forum_showForumWebView(1);
        NMGForumUnity.nmg_forum_showForumWebViewWithGuildId("g-1", 2);
        NMGForumUnity.nmg_forum_officialCafeId(3);
        // Handler 0 again sends no reply, so three replies are expected.
        NMGForumUnity.nmg_forum_showForumWebView(0);
        List<JSONObject> replies = replies();
        assertEquals(3, replies.size());
        // Both forum views answer uiviewState 2, the same value the game guide's failed show
        // gives.
        assertEquals(2, replies.get(0).getInt("uiviewState"));
        assertEquals(2, replies.get(1).getInt("uiviewState"));
        assertFalse(replies.get(2).has("cafeId"));

        NMGForumUnity.nmg_forum_setUseOrientation(true);
        assertTrue(ForumWebView.getInstance().isUseOrientation());

        JSONObject partial = new JSONObject(NMGForumUnity.nmg_forum_getDefaultValue());
        // Sends the defaults with useDetailTitleBar and useRotation set false and useDim removed.
        partial.put("useDetailTitleBar", false).put("useRotation", false).remove("useDim");
        NMGForumUnity.nmg_forum_setViewConfiguration(partial.toString());
        JSONObject kept = ForumUIView.getViewConfiguration().toJSONObject();
        assertFalse(kept.getBoolean("useDetailTitleBar"));
        // useDetailTitleBar is taken from the JSON, but useRotation reads back true although false
        // was sent.
        assertTrue(kept.getBoolean("useRotation"));
    }

    @Test
    public void noticeConfigurationsRoundTripAndRotationNeedsASessionValue() throws Exception {
        // Reference inequality: the intro and in-game values must be distinct objects or values.
        assertTrue(NMGNoticeUnity.nmg_notice_get_intro() != NMGNoticeUnity.nmg_notice_get_ingame());
        String defaults = NMGNoticeUnity.nmg_notice_getDefaultValue();
        NMGNoticeUnity.nmg_notice_setViewConfiguration(new JSONObject(defaults).put("useDim", true).toString());
        assertTrue(Notice.getViewConfiguration().toJSONObject().getBoolean("useDim"));
        NMGNoticeUnity.nmg_notice_setViewConfiguration(defaults);
        // Setting the defaults back reproduces the default JSON string exactly, so the
        // configuration writes keys in the same order it reads them.
        assertEquals(defaults, Notice.getViewConfiguration().toJSONObject().toString());
        NMGNoticeUnity.nmg_notice_setViewConfiguration("not json");
        // Text that is not JSON leaves the previous configuration in place.
        assertEquals(defaults, Notice.getViewConfiguration().toJSONObject().toString());
        assertFalse(NMGNoticeUnity.nmg_notice_getGmc2Rotation());
    }

    @Test
    public void customerSupportLocationsConfigurationAndOrientation() throws Exception {
        // Five location values collapse into a set of size five, so no two are equal.
        assertEquals(5, new java.util.HashSet<>(java.util.Arrays.asList(NMGCustomerSupportUnity.nmg_cs_get_home(),
                NMGCustomerSupportUnity.nmg_cs_get_faq(), NMGCustomerSupportUnity.nmg_cs_get_inquiry(),
                NMGCustomerSupportUnity.nmg_cs_get_guide(), NMGCustomerSupportUnity.nmg_cs_get_inquiryHistory())).size());
        NMGCustomerSupportUnity.nmg_cs_setViewConfiguration("{\"strokeColor\":\"#000000\"}");
        JSONObject configuration = CustomerSupport.getViewConfiguration().toJSONObject();
        assertEquals("#000000", configuration.getString("strokeColor"));
        // Only strokeColor was sent, so useTitleBar must still equal its default.
        assertEquals(new JSONObject(NMGCustomerSupportUnity.nmg_cs_getDefaultValue()).getBoolean("useTitleBar"), configuration.getBoolean("useTitleBar"));
        NMGCustomerSupportUnity.nmg_cs_setUseOrientation(true);
        assertTrue(CustomerSupport.getInstance().isUseOrientation());
        assertFalse(NMGCustomerSupportUnity.nmg_cs_getGmc2Rotation());
    }

    @Test
    public void couponConfigurationsMapTheImmersiveCodeAndKeepFallbacksPastAMissingKey() throws Exception {
        assertEquals(Coupon.COUPON, NMGCouponUnity.nmg_coupon_get_location());
        String defaults = NMGCouponUnity.nmg_coupon_getDefaultValue();
        NMGCouponUnity.nmg_coupon_setViewConfiguration(defaults);
        // Setting the defaults reads back as the same JSON after reparsing.
        assertEquals(new JSONObject(defaults).toString(), Coupon.getViewConfiguration().toJSONObject().toString());

        NMGCouponUnity.nmg_coupon_setViewConfiguration(new JSONObject(defaults).put("useImmersiveSticky", 2).toString());
        assertEquals(2, Coupon.getViewConfiguration().toJSONObject().getInt("useImmersiveSticky"));
        NMGCouponUnity.nmg_coupon_setViewConfiguration(new JSONObject(defaults).put("useImmersiveSticky", 9).toString());
        // The immersive value 2 is kept, while 9 falls back to 0.
        assertEquals(0, Coupon.getViewConfiguration().toJSONObject().getInt("useImmersiveSticky"));

        JSONObject partial = new JSONObject(defaults).put("useDim", true).put("useRotation", false);
        partial.remove("controllerBarConfiguration");
        // controllerBarConfiguration is missing here, yet useDim true is still taken from this
        // JSON.
        NMGCouponUnity.nmg_coupon_setViewConfiguration(partial.toString());
        JSONObject kept = Coupon.getViewConfiguration().toJSONObject();
        assertTrue(kept.getBoolean("useDim"));
        // useRotation reads back true although false was sent.
        assertTrue(kept.getBoolean("useRotation"));
    }

    @Test
    public void theGameGuideFailsToShowAndAnEmptyConfigurationTakesTheBridgesFallbacks() throws Exception {
        NMGGameGuideUnity.nmg_gameGuide_show("menu-1", 5);
        NMGGameGuideUnity.nmg_gameGuide_show("menu-1", 0);
        // A show with handler 5 answers uiviewState 2, and the handler-0 show adds no reply.
        assertEquals("{\"handlerNum\":5,\"uiviewState\":2}", replies().get(0).toString());
        assertEquals(1, replies().size());
        assertEquals(GameGuide.GAME_GUIDE, NMGGameGuideUnity.nmg_gameGuide_get_location());

        // An empty object yields these values: title bar and rotation off, progress bar on.
        NMGGameGuideUnity.nmg_gameGuide_setViewConfiguration("{}");
        JSONObject fallbacks = GameGuide.getViewConfiguration().toJSONObject();
        assertFalse(fallbacks.getBoolean("useTitleBar"));
        assertFalse(fallbacks.getBoolean("useRotation"));
        assertTrue(fallbacks.getBoolean("useProgressBar"));
    }

    @Test
    public void signInBackedCallsAnswerAFailureWithNoData() throws Exception {
        NMGEveryZalvovanUnity.nmg_everyZalvovan_requestMyProfile(1);
        NMGEveryZalvovanUnity.nmg_everyZalvovan_requestFriends(2);
        NMGZalvovanPCUnity.nmg_zalvovanPC_authenticate(3);
        NMGZalvovanPCUnity.nmg_zalvovanPC_authenticate(0);

        List<JSONObject> replies = replies();
        // The authenticate call with handler 0 sends nothing, leaving three replies.
        assertEquals(3, replies.size());
        for (JSONObject reply : replies) {
            assertEquals(-1, code(reply));
            // Two keys only, so a failed reply carries no data beside the handler and the result.
            assertEquals(2, reply.length());
        }
    }

    @Test
    public void theShopBadgeAndNotificationCountsAreZeroAndTheNicknameIsKept() throws Exception {
        NMGCustomShopUnity.nmg_customshop_setNickName("hero");
        assertEquals("hero", CustomShop.getNickname());
        NMGCustomShopUnity.nmg_customShop_requestBadgeCount(4);
        // The comparison is on the exact string, so it relies on the JSONObject keeping keys in
        // insertion order.
        assertEquals("{\"handlerNum\":4,\"result\":{\"domain\":\"CustomShop\",\"code\":0,\"detailCode\":0,\"message\":\"SUCCESS\"},\"count\":0}",
                replies().get(0).toString());
        assertEquals(CustomShop.CUSTOM_SHOP, NMGCustomShopUnity.nmg_customShop_getLocation());
        // The count is 0 for the key "event" here; nothing in this test adds notifications first.
        assertEquals(0, NMGNotificationUnity.nmg_notification_getNewNotificationCount("event"));
    }

    private static int code(JSONObject reply) throws Exception {
        return reply.getJSONObject("result").getInt("code");
    }

    private static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new java.util.ArrayList<>();
        // Every message sent to NMGObject.Callback is parsed, so a message that is not JSON makes
        // the test throw.
        for (String message : UnityHost.unityMessages("NMGObject.Callback"))
            replies.add(new JSONObject(message));
        return replies;
    }
}
