/*
 * Shared base of the platform SDK's view configuration stand-ins (see Result). toJSONObject writes
 * the keys the bridges read, so getDefaultValue's JSON given back to setViewConfiguration makes the
 * same configuration; Builder.setJSONObject reads them, a missing key (or a null object) keeping
 * the default.
 */
package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewConfiguration {
    public enum ImmersiveMode {
        NONE,
        USE,
        NOT_USE
    }

    public static class ControllerBarConfiguration {
        private boolean useBack = true;
        private boolean useForward = true;
        private boolean useRefresh = true;
        private boolean useBrowser = true;
        private boolean useShare = true;

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        JSONObject toJSONObject() throws JSONException {
            return new JSONObject().put("useBack", useBack).put("useForward", useForward)
                    .put("useRefresh", useRefresh).put("useBrowser", useBrowser).put("useShare", useShare);
        }

        void setJSONObject(JSONObject json) {
            useBack = json.optBoolean("useBack", useBack);
            useForward = json.optBoolean("useForward", useForward);
            useRefresh = json.optBoolean("useRefresh", useRefresh);
            useBrowser = json.optBoolean("useBrowser", useBrowser);
            useShare = json.optBoolean("useShare", useShare);
        }
    }

    boolean useTitleBar = true;
    boolean useDetailTitleBar = true;
    String strokeColor = "#FFCC00";
    boolean useDim = false;
    boolean useFloatingBackButton = false;
    boolean useControllerBar = false;
    ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
    boolean useRotation = true;
    boolean useProgressBar = true;
    boolean useNotShowToday = false;
    boolean useLocalData = false;
    ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

    /**
     * The immersive mode is written as the bridges' code: 0 NONE, 1 USE, 2 NOT_USE.
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject()
                    .put("useTitleBar", useTitleBar)
                    .put("useDetailTitleBar", useDetailTitleBar)
                    .put("strokeColor", strokeColor)
                    .put("useDim", useDim)
                    .put("useFloatingBackButton", useFloatingBackButton)
                    .put("useControllerBar", useControllerBar)
                    .put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject())
                    .put("useRotation", useRotation)
                    .put("useProgressBar", useProgressBar)
                    .put("useNotShowToday", useNotShowToday)
                    .put("useLocalData", useLocalData)
                    .put("useImmersiveSticky", useImmersiveSticky.ordinal());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<C extends ViewConfiguration, B extends Builder<C, B>> {
        private final C configuration;

        protected Builder(C configuration) {
            this.configuration = configuration;
        }

        public B setJSONObject(JSONObject json) {
            if (json == null)
                return (B) this;
            C c = configuration;
            c.useTitleBar = json.optBoolean("useTitleBar", c.useTitleBar);
            c.useDetailTitleBar = json.optBoolean("useDetailTitleBar", c.useDetailTitleBar);
            c.strokeColor = json.optString("strokeColor", c.strokeColor);
            c.useDim = json.optBoolean("useDim", c.useDim);
            c.useFloatingBackButton = json.optBoolean("useFloatingBackButton", c.useFloatingBackButton);
            c.useControllerBar = json.optBoolean("useControllerBar", c.useControllerBar);
            JSONObject controllerBar = json.optJSONObject("controllerBarConfiguration");
            if (controllerBar != null)
                c.controllerBarConfiguration.setJSONObject(controllerBar);
            c.useRotation = json.optBoolean("useRotation", c.useRotation);
            c.useProgressBar = json.optBoolean("useProgressBar", c.useProgressBar);
            c.useNotShowToday = json.optBoolean("useNotShowToday", c.useNotShowToday);
            c.useLocalData = json.optBoolean("useLocalData", c.useLocalData);
            int immersive = json.optInt("useImmersiveSticky", c.useImmersiveSticky.ordinal());
            if (immersive >= 0 && immersive < ImmersiveMode.values().length)
                c.useImmersiveSticky = ImmersiveMode.values()[immersive];
            return (B) this;
        }

        public B setUseTitleBar(boolean value) {
            configuration.useTitleBar = value;
            return (B) this;
        }

        public B setUseDetailTitleBar(boolean value) {
            configuration.useDetailTitleBar = value;
            return (B) this;
        }

        public B setStrokeColor(String value) {
            configuration.strokeColor = value;
            return (B) this;
        }

        public B setUseDim(boolean value) {
            configuration.useDim = value;
            return (B) this;
        }

        public B setUseFloatingBackButton(boolean value) {
            configuration.useFloatingBackButton = value;
            return (B) this;
        }

        public B setUseControllerBar(boolean value) {
            configuration.useControllerBar = value;
            return (B) this;
        }

        public B setControllerBarConfiguration(ControllerBarConfiguration value) {
            configuration.controllerBarConfiguration = value;
            return (B) this;
        }

        public B setUseRotation(boolean value) {
            configuration.useRotation = value;
            return (B) this;
        }

        public B setUseProgressBar(boolean value) {
            configuration.useProgressBar = value;
            return (B) this;
        }

        public B setUseNotShowToday(boolean value) {
            configuration.useNotShowToday = value;
            return (B) this;
        }

        public B setUseLocalData(boolean value) {
            configuration.useLocalData = value;
            return (B) this;
        }

        public B setUseImmersiveSticky(ImmersiveMode value) {
            configuration.useImmersiveSticky = value;
            return (B) this;
        }

        public C build() {
            return configuration;
        }
    }
}
