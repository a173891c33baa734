/*
 * Static entry points for the game guide view, taking plain strings and ints. One returns its
 * location constant and one shows the view on the UI thread of the current activity, reporting
 * view events back as NMGMessage objects addressed to the caller's handler number. One parses a
 * JSON string into a GameGuideViewConfiguration and installs it on GameGuide, and one returns the
 * builder's default configuration as JSON text. None of these methods keep state in this class;
 * each hands its result straight to GameGuide or to the caller.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.GameGuide;
import com.zalvovan.uiview.GameGuideViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGGameGuideUnity
{
    public static final String VERSION = "1.2.0.4000.1";

    private static final String TAG = NMGGameGuideUnity.class.getSimpleName();

    public static int nmg_gameGuide_get_location()
    {
        return GameGuide.GAME_GUIDE;
    }

    /**
     * A handlerNum of 0 means no callbacks are wanted, so GameGuide.show gets a null listener; any
     * other number receives every state message. Both branches post to the UI thread of
     * NMGUnityPlayer.getCurrentActivity() rather than showing the view on the calling thread.
     */
    public static void nmg_gameGuide_show(final String menuID, final int handlerNum)
    {
        Log.i(TAG, "nmg_gameGuide_show (menuID:" + menuID + ")");

        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    GameGuide.show(menuID, null);
                }
            });
        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Each callback builds a fresh NMGMessage for handlerNum with a single
                    // "uiviewState" code: 0 opened, 1 closed, 2 failed, 3 rewarded.
                    GameGuide.show(menuID, new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 0);
                            NMGUnityPlayer.sendMessage(msg);
                        }

                        @Override
                        public void onClosed() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 1);
                            NMGUnityPlayer.sendMessage(msg);
                        }

                        @Override
                        public void onFailed() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 2);
                            NMGUnityPlayer.sendMessage(msg);
                        }

                        @Override
                        public void onRewarded() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 3);
                            NMGUnityPlayer.sendMessage(msg);
                        }
                    });
                }
            });
        }
    }

    public static void nmg_gameGuide_setViewConfiguration(String configuration)
    {
        Log.i(TAG, "nmg_gameGuide_setViewConfiguration  (configuration: "  + configuration + ")");
        // Each local starts at a fallback value, for example progress bar on and stroke color
        // "#FFCC00". If parsing stops partway, the values read so far are kept and the rest stay
        // at these fallbacks.
        boolean useTitleBar = false;
        boolean useDetailTitleBar = false;
        String strokeColor = "#FFCC00";
        boolean useDim = false;
        boolean useFloatingBackButton = false;
        boolean useControllerBar = false;
        GameGuideViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new GameGuideViewConfiguration.ControllerBarConfiguration();
        boolean useRotation = false;
        boolean useProgressBar = true;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        GameGuideViewConfiguration.ImmersiveMode useImmersiveSticky = GameGuideViewConfiguration.ImmersiveMode.NONE;
        try {
            // The reads run in order, and getBoolean, getString, getJSONObject and getInt throw
            // JSONException when a key is missing or has the wrong type. So a string lacking
            // "useDim" keeps the parsed useTitleBar, useDetailTitleBar and strokeColor, while
            // every later field keeps its fallback. Text that is not valid JSON fails here, before
            // any field is read.
            JSONObject jsonObject = new JSONObject(configuration);
            useTitleBar = jsonObject.getBoolean("useTitleBar");
            useDetailTitleBar = jsonObject.getBoolean("useDetailTitleBar");
            strokeColor = jsonObject.getString("strokeColor");
            useDim = jsonObject.getBoolean("useDim");
            useFloatingBackButton = jsonObject.getBoolean("useFloatingBackButton");
            useControllerBar = jsonObject.getBoolean("useControllerBar");
            // The controller bar flags are set directly on the object created above. A failure
            // after "useBack" therefore leaves that object partly filled, and it is still passed
            // to the builder.
            JSONObject controllerBarConfig = jsonObject.getJSONObject("controllerBarConfiguration");
            controllerBarConfiguration.setUseBack(controllerBarConfig.getBoolean("useBack"));
            controllerBarConfiguration.setUseForward(controllerBarConfig.getBoolean("useForward"));
            controllerBarConfiguration.setUseRefresh(controllerBarConfig.getBoolean("useRefresh"));
            controllerBarConfiguration.setUseBrowser(controllerBarConfig.getBoolean("useBrowser"));
            controllerBarConfiguration.setUseShare(controllerBarConfig.getBoolean("useShare"));
            useRotation = jsonObject.getBoolean("useRotation");
            useProgressBar = jsonObject.getBoolean("useProgressBar");
            useNotShowToday = jsonObject.getBoolean("useNotShowToday");
            useLocalData = jsonObject.getBoolean("useLocalData");
            // The integer goes through getImmersiveMode, so 1 gives USE, 2 gives NOT_USE and
            // anything else gives NONE.
            useImmersiveSticky = getImmersiveMode(jsonObject.getInt("useImmersiveSticky"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All twelve settings go through the builder even after a parse failure, so a call that
        // reaches here replaces the GameGuide configuration.
        GameGuideViewConfiguration configurationObj =
                new GameGuideViewConfiguration.Builder()
                        .setUseTitleBar(useTitleBar)
                        .setUseDetailTitleBar(useDetailTitleBar)
                        .setStrokeColor(strokeColor)
                        .setUseDim(useDim)
                        .setUseFloatingBackButton(useFloatingBackButton)
                        .setUseControllerBar(useControllerBar)
                        .setControllerBarConfiguration(controllerBarConfiguration)
                        .setUseRotation(useRotation)
                        .setUseProgressBar(useProgressBar)
                        .setUseNotShowToday(useNotShowToday)
                        .setUseLocalData(useLocalData)
                        .setUseImmersiveSticky(useImmersiveSticky)
                        .build();

        GameGuide.setViewConfiguration(configurationObj);
    }

    /**
     * Builds a configuration without calling any setter and serializes it through toJSONObject.
     * The returned text therefore reflects the builder's own defaults, which are separate from the
     * fallback locals in nmg_gameGuide_setViewConfiguration.
     */
    public static String nmg_gameGuide_getDefaultValue() {
        GameGuideViewConfiguration configuration =
                new GameGuideViewConfiguration.Builder().build();

        String configurationString = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_gameGuide_getDefaultValue  (configuration: " + configurationString  + ")");

        return configurationString;
    }

    /**
     * Any value other than 1 or 2, including negatives, maps to NONE, the same as 0. Every case
     * overwrites the initial NONE assignment.
     */
    private static GameGuideViewConfiguration.ImmersiveMode getImmersiveMode(int value) {

        GameGuideViewConfiguration.ImmersiveMode immersiveMode=GameGuideViewConfiguration.ImmersiveMode.NONE;

        switch (value) {
            case 0:
                immersiveMode = GameGuideViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1:
                immersiveMode = GameGuideViewConfiguration.ImmersiveMode.USE;
                break;
            case 2:
                immersiveMode = GameGuideViewConfiguration.ImmersiveMode.NOT_USE;
                break;
            default:
                immersiveMode = GameGuideViewConfiguration.ImmersiveMode.NONE;
                break;
        }

        return immersiveMode;
    }
}
