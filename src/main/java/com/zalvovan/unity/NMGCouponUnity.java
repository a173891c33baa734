/*
 * Turns calls that carry plain strings and ints into coupon-view settings.
 * nmg_coupon_setViewConfiguration parses a JSON string field by field into local values and builds
 * a CouponViewConfiguration from them. It hands the result to Coupon.setViewConfiguration, with
 * getImmersiveMode mapping the integer immersive code to an enum. nmg_coupon_getDefaultValue goes
 * the other way, serializing an untouched builder's configuration to a JSON string. The class
 * holds no state, so each call stands alone.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CouponViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NMGCouponUnity {
    public static final String VERSION = "1.1.0.4000.1";

    private static final String TAG = NMGCouponUnity.class.getSimpleName();

    public static int nmg_coupon_get_location() {
        return Coupon.COUPON;
    }

    public static void nmg_coupon_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_coupon_setViewConfiguration  (configuration: "
                + configuration + ")");

        // These locals are the fallbacks used when a key cannot be read. Every one of them is
        // passed to the builder below, so they, not the builder's own defaults, decide the unread
        // settings.
        boolean useTitleBar = true;
        String strokeColor = "#FFCC00";
        boolean useDim = false;
        boolean useFloatingBackButton = true;
        boolean useControllerBar = false;
        CouponViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new CouponViewConfiguration.ControllerBarConfiguration();
        boolean useRotation = true;
        boolean useProgressBar = true;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        CouponViewConfiguration.ImmersiveMode useImmersiveSticky = CouponViewConfiguration.ImmersiveMode.NONE;

        // Keys are read in order, and any missing key or wrong type throws out of the block. Keys
        // read before the failure keep their parsed values, while later ones stay at the fallbacks
        // above. For example, with no "useRotation" key, useTitleBar through the controller-bar
        // flags are applied, but useRotation through useImmersiveSticky are not. Input that cannot
        // be parsed leaves every local at its fallback.
        try {
            JSONObject object = new JSONObject(configuration);
            useTitleBar = object.getBoolean("useTitleBar");
            strokeColor = object.getString("strokeColor");
            useDim = object.getBoolean("useDim");
            useFloatingBackButton = object.getBoolean("useFloatingBackButton");
            useControllerBar = object.getBoolean("useControllerBar");

            // The nested object's flags are copied one at a time onto the same instance, so a
            // failure part way through leaves it partly set.
            JSONObject controllerBarConfigurationObject = object.getJSONObject("controllerBarConfiguration");
            controllerBarConfiguration.setUseBack(controllerBarConfigurationObject.getBoolean("useBack"));
            controllerBarConfiguration.setUseForward(controllerBarConfigurationObject.getBoolean("useForward"));
            controllerBarConfiguration.setUseRefresh(controllerBarConfigurationObject.getBoolean("useRefresh"));
            controllerBarConfiguration.setUseBrowser(controllerBarConfigurationObject.getBoolean("useBrowser"));
            controllerBarConfiguration.setUseShare(controllerBarConfigurationObject.getBoolean("useShare"));

            useRotation = object.getBoolean("useRotation");
            useProgressBar = object.getBoolean("useProgressBar");
            useNotShowToday = object.getBoolean("useNotShowToday");
            useLocalData = object.getBoolean("useLocalData");
            // The value arrives as an int code, not as the enum's name.
            useImmersiveSticky = getImmersiveMode(object.getInt("useImmersiveSticky"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CouponViewConfiguration couponViewConfiguration = new CouponViewConfiguration.Builder()
                .setUseTitleBar(useTitleBar)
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
        // This runs even after a parse failure, so bad input still replaces any earlier
        // configuration with the fallbacks.
        Coupon.setViewConfiguration(couponViewConfiguration);
    }

    public static String nmg_coupon_getDefaultValue() {
        CouponViewConfiguration couponViewConfiguration = new CouponViewConfiguration.Builder().build();
        String configuration = couponViewConfiguration.toJSONObject().toString();
        Log.i(TAG, "nmg_coupon_getDefaultValue  (configuration: "
                + configuration + ")");
        return configuration;
    }

    /**
     * Maps 0 to NONE, 1 to USE and 2 to NOT_USE. Any other code, such as 5 or -1, falls back to
     * NONE rather than failing.
     */
    private static CouponViewConfiguration.ImmersiveMode getImmersiveMode(int type) {
        CouponViewConfiguration.ImmersiveMode useImmersiveSticky;
        switch (type) {
            case 0:
                useImmersiveSticky = CouponViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1:
                useImmersiveSticky = CouponViewConfiguration.ImmersiveMode.USE;
                break;
            case 2:
                useImmersiveSticky = CouponViewConfiguration.ImmersiveMode.NOT_USE;
                break;
            default:
                useImmersiveSticky = CouponViewConfiguration.ImmersiveMode.NONE;
                break;
        }
        return useImmersiveSticky;
    }
}
