/*
 * Stand-in for the platform SDK's friends profile service (see Result): there is no sign-in here,
 * so it answers a failure with no profile and no friend lists.
 */
package com.zalvovan;

import java.util.List;

public final class EveryZalvovan {
    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> appFriendProfileList,
                        List<EveryZalvovanProfile> nonAppFriendProfileList);
    }

    public static class EveryZalvovanProfile {
        private String playerID;
        private String everyZalvovanID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String statusMessage;

        public String getPlayerID() {
            return playerID;
        }

        public String getEveryZalvovanID() {
            return everyZalvovanID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }

    private EveryZalvovan() {
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        if (listener != null)
            listener.onReceived(Result.failure("EveryZalvovan", "not signed in"), null);
    }

    public static void requestFriends(RequestFriendsListener listener) {
        if (listener != null)
            listener.onReceived(Result.failure("EveryZalvovan", "not signed in"), null, null);
    }
}
