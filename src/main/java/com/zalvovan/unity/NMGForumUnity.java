/*
 * Static entry points that let a Unity caller drive a forum and guild library by passing plain
 * strings, ints and booleans. Each public method logs its arguments, turns any JSON string or
 * integer code into the library's parameter or enum type, and calls ForumGuild, ForumUIView or
 * ForumWebView. A handlerNum of zero passes a null listener, so nothing is reported back. Any
 * other handlerNum builds a listener that packs the library's Result and any extra fields into an
 * NMGMessage tagged with that number and posts it through NMGUnityPlayer.sendMessage. The Unity
 * side then matches each reply to its request by that number. Two private helpers map integer
 * codes to enums, and any unknown code falls back to a default constant.
 */
package com.zalvovan.unity;

import com.zalvovan.ForumArticleParameter;
import com.zalvovan.ForumCharacterParameter;
import com.zalvovan.ForumCommunityType;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumGuildParameter;
import com.zalvovan.ForumPlayerParameter;
import com.zalvovan.ForumUIView;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.forum.view.ForumWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGForumUnity {
    public static final String VERSION = "1.4.1.4100.1";
    /**
     * Resolves to "NMGForumUnity" and prefixes every log line written by this class.
     */
    private static final String TAG = NMGForumUnity.class.getSimpleName();

    /**
     * The int community code goes through getForumCommunityType, so 0 selects OFFICIAL, 1 selects
     * GUILD, and any other value such as 7 or -1 quietly selects OFFICIAL. The reply carries the
     * library's Result plus "count" and "isNews".
     */
    public static void nmg_forum_isNews(int forumCommunityType, String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_isNews (forumCommunityType: " + forumCommunityType + ", characterId: " + characterId + ")");

        // Zero is reserved to mean "no reply wanted", so the Unity side must never use 0 as a real
        // handler number or its callback would never arrive.
        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.isNews(getForumCommunityType(forumCommunityType), characterId, null);
        } else {
            // handlerNum is final so the anonymous listener can capture it; that captured number
            // is what lets the Unity side route the later, asynchronous reply to the right pending
            // request.
            ForumGuild.IsNewsListener listener = new ForumGuild.IsNewsListener() {
                @Override
                public void onReceived(Result nmgArgs, int count, boolean isNews) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    message.put("count", count);
                    message.put("isNews", isNews);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.isNews(getForumCommunityType(forumCommunityType), characterId, listener);
        }
    }

    /**
     * Parses the article JSON and forwards it with the guild id; the reply adds "articleId" and
     * "bbsId" to the Result.
     */
    public static void nmg_forum_createGuildArticle(String guildId, String forumArticleParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGuildArticle (guildId: " + guildId
                + ", forumArticleParameter: " + forumArticleParameter + ")");

        JSONObject jObj = null;
        // If the string is not valid JSON, the exception is only printed; jObj stays null and the
        // request still proceeds with a parameter built from that null.
        try {
            jObj = new JSONObject(forumArticleParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumArticleParameter parameter = new ForumArticleParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.createGuildArticle(guildId, parameter, null);
        } else {

            ForumGuild.CreateArticleListener listener = new ForumGuild.CreateArticleListener() {
                @Override
                public void onReceived(Result nmgArgs, long articleId, long boardId) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    message.put("articleId", articleId);
                    // The board id is sent under the key "bbsId", not "boardId", so Unity code
                    // must read that key.
                    message.put("bbsId", boardId);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.createGuildArticle(guildId, parameter, listener);
        }
    }

    /**
     * Builds a ForumPlayerParameter from JSON, using the same parse-then-proceed pattern as
     * article creation, and the reply carries only the Result.
     */
    public static void nmg_forum_createGamePlayer(String forumPlayerParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGamePlayer (forumPlayerParameter: " + forumPlayerParameter + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumPlayerParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumPlayerParameter parameter = new ForumPlayerParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.createGamePlayer(parameter, null);
        } else {

            ForumGuild.CreateGamePlayerListener listener = new ForumGuild.CreateGamePlayerListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.createGamePlayer(parameter, listener);
        }
    }

    /**
     * Mirrors createGamePlayer, using the same parameter type and parse pattern, but calls
     * updateGamePlayer; the reply again carries only the Result.
     */
    public static void nmg_forum_updateGamePlayer(String forumPlayerParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_updateGamePlayer (forumPlayerParameter: " + forumPlayerParameter + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumPlayerParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumPlayerParameter parameter = new ForumPlayerParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.updateGamePlayer(parameter, null);
        } else {

            ForumGuild.UpdateGamePlayerListener listener = new ForumGuild.UpdateGamePlayerListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.updateGamePlayer(parameter, listener);
        }
    }

    /**
     * Takes no input; the returned player is turned back into JSON with toJSONObject and sent
     * under the key "player", so the Unity side receives the same shape it sends to create and
     * update.
     */
    public static void nmg_forum_requestGamePlayer(final int handlerNum) {
        Log.i(TAG, "nmg_forum_requestGamePlayer");

        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.requestGamePlayer(null);
        } else {

            ForumGuild.RequestGamePlayerListener listener = new ForumGuild.RequestGamePlayerListener() {
                @Override
                public void onReceived(Result nmgArgs, ForumPlayerParameter result) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    message.put("player", result.toJSONObject());
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.requestGamePlayer(listener);
        }
    }

    /**
     * guildMemberCount is passed through untouched alongside the parsed character parameter;
     * nothing here validates it against the parameter's contents.
     */
    public static void nmg_forum_createGuildMember(String forumCharacterParameter, int guildMemberCount, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGuildMember (forumCharacterParameter: " + forumCharacterParameter
                + ", guildMemberCount: " + guildMemberCount + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumCharacterParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumCharacterParameter parameter = new ForumCharacterParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.createGuildMember(parameter, guildMemberCount, null);
        } else {

            ForumGuild.CreateGuildMemberListener listener = new ForumGuild.CreateGuildMemberListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.createGuildMember(parameter, guildMemberCount, listener);
        }
    }

    /**
     * Takes its ids and count directly as arguments, with no JSON parsing; the reply carries only
     * the Result.
     */
    public static void nmg_forum_withdrawGuildMember(String guildId, String characterId, int guildMemberCount, final int handlerNum) {
        Log.i(TAG, "nmg_forum_withdrawGuildMember (guildId: " + guildId + ", characterId: " + characterId
                + ", guildMemberCount: " + guildMemberCount + ")");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.withdrawGuildMember(guildId, characterId, guildMemberCount, null);
        } else {

            ForumGuild.WithdrawUserListener listener = new ForumGuild.WithdrawUserListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.withdrawGuildMember(guildId, characterId, guildMemberCount, listener);
        }
    }

    /**
     * The library's boolean answer is sent under the key "isGuild".
     */
    public static void nmg_forum_checkGuildExistence(String guildId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_checkGuildExistence (guildId: " + guildId + ")");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.checkGuildExistence(guildId, null);
        } else {

            ForumGuild.CheckGuildExistenceListener listener = new ForumGuild.CheckGuildExistenceListener() {
                @Override
                public void onReceived(Result nmgArgs, boolean result) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    message.put("isGuild", result);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.checkGuildExistence(guildId, listener);
        }
    }

    /**
     * Creation and updateGuild below take the same ForumGuildParameter JSON; only the ForumGuild
     * call and the listener type differ.
     */
    public static void nmg_forum_createGuild(String forumGuildParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGuild (forumGuildParameter: " + forumGuildParameter + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumGuildParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumGuildParameter parameter = new ForumGuildParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.createGuild(parameter, null);
        } else {

            ForumGuild.CreateGuildListener listener = new ForumGuild.CreateGuildListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.createGuild(parameter, listener);
        }
    }

    /**
     * Same parsing and reply shape as createGuild, but routed to updateGuild.
     */
    public static void nmg_forum_updateGuild(String forumGuildParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_updateGuild (forumGuildParameter: " + forumGuildParameter + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumGuildParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumGuildParameter parameter = new ForumGuildParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.updateGuild(parameter, null);
        } else {

            ForumGuild.UpdateGuildInfoListener listener = new ForumGuild.UpdateGuildInfoListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.updateGuild(parameter, listener);
        }
    }

    /**
     * Needs both the guild id and a character id; the reply carries only the Result.
     */
    public static void nmg_forum_closeGuild(String guildId, String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_closeGuild (guildId: " + guildId + ", characterId: " + characterId + ")");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.closeGuild(guildId, characterId, null);
        } else {

            ForumGuild.CloseGuildListener listener = new ForumGuild.CloseGuildListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.closeGuild(guildId, characterId, listener);
        }
    }

    /**
     * createGameCharacter and updateGameCharacter share the ForumCharacterParameter JSON format
     * with createGuildMember.
     */
    public static void nmg_forum_createGameCharacter(String forumCharacterParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGameCharacter (forumCharacterParameter: " + forumCharacterParameter + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumCharacterParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumCharacterParameter parameter = new ForumCharacterParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.createGameCharacter(parameter, null);
        } else {

            ForumGuild.CreateGameCharacterListener listener = new ForumGuild.CreateGameCharacterListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.createGameCharacter(parameter, listener);
        }
    }

    /**
     * Identical flow to createGameCharacter apart from the library call.
     */
    public static void nmg_forum_updateGameCharacter(String forumCharacterParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_updateGameCharacter (forumCharacterParameter: " + forumCharacterParameter + ")");

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(forumCharacterParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForumCharacterParameter parameter = new ForumCharacterParameter(jObj);


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.updateGameCharacter(parameter, null);
        } else {

            ForumGuild.UpdateGameCharacterListener listener = new ForumGuild.UpdateGameCharacterListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.updateGameCharacter(parameter, listener);
        }
    }

    /**
     * Deletion needs only the character id, so there is no JSON parsing step.
     */
    public static void nmg_forum_deleteGameCharacter(String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_deleteGameCharacter (characterId: " + characterId + ")");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.deleteGameCharacter(characterId, null);
        } else {

            ForumGuild.DeleteGameCharacterListener listener = new ForumGuild.DeleteGameCharacterListener() {
                @Override
                public void onReceived(Result nmgArgs) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.deleteGameCharacter(characterId, listener);
        }
    }

    /**
     * The fetched character is serialized back with toJSONObject under the key "character", in the
     * same way requestGamePlayer uses the key "player".
     */
    public static void nmg_forum_requestGameCharacter(String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_requestGameCharacter (characterId: " + characterId + ")");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.requestGameCharacter(characterId, null);
        } else {

            ForumGuild.RequestGameCharacterListener listener = new ForumGuild.RequestGameCharacterListener() {
                @Override
                public void onReceived(Result nmgArgs, ForumCharacterParameter result) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    message.put("character", result.toJSONObject());
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.requestGameCharacter(characterId, listener);
        }
    }

    /**
     * The reply adds the id string under the key "cafeId".
     */
    public static void nmg_forum_officialCafeId(final int handlerNum) {
        Log.i(TAG, "nmg_forum_officialCafeId");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumGuild.officialCafeId(null);
        } else {

            ForumGuild.OfficialCafeIdListener listener = new ForumGuild.OfficialCafeIdListener() {
                @Override
                public void onReceived(Result nmgArgs, String cafeId) {
                    NMGMessage message = new NMGMessage(handlerNum, nmgArgs);
                    message.put("cafeId", cafeId);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumGuild.officialCafeId(listener);
        }
    }

    /**
     * Unlike the ForumGuild calls, these UI replies are built with the one-argument NMGMessage, so
     * they carry no Result, only a "uiviewState" code.
     */
    public static void nmg_forum_showForumWebView(final int handlerNum) {
        Log.i(TAG, "nmg_forum_showForumWebView");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumUIView.showForumWebView(null);
        } else {
            // The state codes are fixed by the order here: 0 opened, 1 closed, 2 failed, 3
            // rewarded. The Unity side must decode them with the same table, and each callback
            // that fires sends its own message with the same handler number.
            UIView.UIViewListener listener = new UIView.UIViewListener() {
                public void onOpened() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 0);
                    NMGUnityPlayer.sendMessage(message);
                }

                public void onClosed() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 1);
                    NMGUnityPlayer.sendMessage(message);
                }

                public void onFailed() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 2);
                    NMGUnityPlayer.sendMessage(message);
                }

                public void onRewarded() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 3);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumUIView.showForumWebView(listener);
        }
    }

    /**
     * Same as showForumWebView, with the same four state codes, but passes guildId to the overload
     * that opens the view for a given guild.
     */
    public static void nmg_forum_showForumWebViewWithGuildId(String guildId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_showForumWebViewWithGuildId (guildId: " + guildId + ")");


        if (0 == handlerNum) {
            // Not Use Callback
            ForumUIView.showForumWebView(guildId, null);
        } else {
            UIView.UIViewListener listener = new UIView.UIViewListener() {
                public void onOpened() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 0);
                    NMGUnityPlayer.sendMessage(message);
                }

                public void onClosed() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 1);
                    NMGUnityPlayer.sendMessage(message);
                }

                public void onFailed() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 2);
                    NMGUnityPlayer.sendMessage(message);
                }

                public void onRewarded() {
                    NMGMessage message = new NMGMessage(handlerNum);
                    message.put("uiviewState", 3);
                    NMGUnityPlayer.sendMessage(message);
                }
            };

            ForumUIView.showForumWebView(guildId, listener);
        }
    }

    /**
     * Converts the Unity int into the library enum. The default branch makes every value other
     * than 1 mean OFFICIAL, so a bad code never throws; for example 2 gives OFFICIAL.
     */
    private static ForumCommunityType getForumCommunityType(int value) {
        ForumCommunityType type;
        switch (value) {
            case 0:
                type = ForumCommunityType.OFFICIAL;
                break;
            case 1:
                type = ForumCommunityType.GUILD;
                break;
            default:
                type = ForumCommunityType.OFFICIAL;
                break;
        }
        return type;
    }


    /**
     * Starts from local fallback values, then overwrites them from the JSON in the order written.
     * Because one try block covers every read, the first missing key or wrong type stops parsing:
     * fields read before it keep their JSON values and later ones keep the fallbacks.
     */
    public static void nmg_forum_setViewConfiguration(String viewConfiguration) {
        Log.i(TAG, "nmg_forum_setViewConfiguration  (configuration: " + viewConfiguration + ")");

        boolean useTitleBar = true;
        boolean useDetailTitleBar = true;
        String strokeColor = "#FFCC00";
        boolean useDim = false;
        boolean useControllerBar = false;
        ForumViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new ForumViewConfiguration.ControllerBarConfiguration();
        boolean useRotation = true;
        boolean useProgressBar = true;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        ForumViewConfiguration.ImmersiveMode useImmersiveSticky = ForumViewConfiguration.ImmersiveMode.NONE;


        // Worked case: the input {"useTitleBar":false,"strokeColor":"#000000"} sets useTitleBar to
        // false, then getBoolean("useDetailTitleBar") throws. Parsing stops there, so the stroke
        // colour stays "#FFCC00" even though the JSON supplied one.
        try {
            JSONObject jObj = new JSONObject(viewConfiguration);
            useTitleBar = jObj.getBoolean("useTitleBar");
            useDetailTitleBar = jObj.getBoolean("useDetailTitleBar");

            strokeColor = jObj.getString("strokeColor");

            useDim = jObj.getBoolean("useDim");
            useControllerBar = jObj.getBoolean("useControllerBar");
            // The controller bar flags are applied one at a time to an already built object. A
            // failure part way, for example a missing "useRefresh", leaves back and forward set
            // from the JSON and the remaining flags at that object's own initial state.
            JSONObject jData = jObj.getJSONObject("controllerBarConfiguration");
            controllerBarConfiguration.setUseBack(jData.getBoolean("useBack"));
            controllerBarConfiguration.setUseForward(jData.getBoolean("useForward"));
            controllerBarConfiguration.setUseRefresh(jData.getBoolean("useRefresh"));
            controllerBarConfiguration.setUseBrowser(jData.getBoolean("useBrowser"));
            controllerBarConfiguration.setUseShare(jData.getBoolean("useShare"));
            useRotation = jObj.getBoolean("useRotation");
            useProgressBar = jObj.getBoolean("useProgressBar");
            useNotShowToday = jObj.getBoolean("useNotShowToday");
            useLocalData = jObj.getBoolean("useLocalData");
            // The integer code is mapped through getImmersiveMode, so an out-of-range number gives
            // NONE instead of an error.
            useImmersiveSticky = getImmersiveMode(jObj.getInt("useImmersiveSticky"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every field is always passed to the builder, whether it came from the JSON or from the
        // fallbacks, so a partial or unreadable input still produces a full configuration.
        ForumViewConfiguration forumViewConfiguration = new ForumViewConfiguration.Builder()
                .setUseTitleBar(useTitleBar)
                .setUseDetailTitleBar(useDetailTitleBar)
                .setStrokeColor(strokeColor)
                .setUseDim(useDim)
                .setUseControllerBar(useControllerBar)
                .setControllerBarConfiguration(controllerBarConfiguration)
                .setUseRotation(useRotation)
                .setUseProgressBar(useProgressBar)
                .setUseNotShowToday(useNotShowToday)
                .setUseLocalData(useLocalData)
                .setUseImmersiveSticky(useImmersiveSticky)
                .build();

        ForumUIView.setViewConfiguration(forumViewConfiguration);
    }

    /*
        Get ViewConfiguration DefaultValue
    */
    public static String nmg_forum_getDefaultValue() {
        // Nothing is set on the builder, so the returned JSON reflects the builder's own defaults;
        // these are separate from the local fallbacks used in nmg_forum_setViewConfiguration.
        ForumViewConfiguration config = new ForumViewConfiguration.Builder().build();
        String str = config.toJSONObject().toString();
        Log.i(TAG, "nmg_forum_getDefaultValue  (configuration: " + str + ")");
        return str;
    }

    /*
        Set Flipping MiniBrowser
     */
    public static void nmg_forum_setUseOrientation(boolean isUseOrientation) {
        Log.i(TAG, "nmg_forum_setUseOrientation  (useOrientation: " + isUseOrientation + ")");
        // Goes straight to the ForumWebView singleton rather than through ForumViewConfiguration,
        // so this setting is kept apart from the view configuration above.
        ForumWebView.getInstance().setUseOrientation(isUseOrientation);
    }

    /**
     * Maps 0 to NONE, 1 to USE and 2 to NOT_USE; anything else, such as 3 or -1, falls back to
     * NONE, so NONE is reachable both explicitly and by default.
     */
    private static ForumViewConfiguration.ImmersiveMode getImmersiveMode(int value) {
        ForumViewConfiguration.ImmersiveMode type;
        switch (value) {
            case 0:
                type = ForumViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1:
                type = ForumViewConfiguration.ImmersiveMode.USE;
                break;
            case 2:
                type = ForumViewConfiguration.ImmersiveMode.NOT_USE;
                break;
            default:
                type = ForumViewConfiguration.ImmersiveMode.NONE;
                break;
        }
        return type;
    }
}
