/*
 * Sends profile and friend-list requests to EveryZalvovan and relays each answer back as an
 * NMGMessage through NMGUnityPlayer.sendMessage. Each request takes a handler number: 0 sends the
 * request with no listener. Any other number installs a listener that tags the message with that
 * number and the Result. Each profile is copied into a map under six string keys, and friend lists
 * become lists of such maps. Nothing is shared between calls; each listener captures only its own
 * handler number.
 */
package com.zalvovan.unity;

import com.zalvovan.EveryZalvovan;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class NMGEveryZalvovanUnity {
    public static final String VERSION = "1.1.0.4000";

    private static final String TAG = NMGEveryZalvovanUnity.class.getSimpleName();


    public static void nmg_everyZalvovan_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nmg_everyZalvovan_requestMyProfile");

        // With handler number 0 the profile is still requested, but nothing is sent back.
        if (handlerNum == 0) {
            EveryZalvovan.requestMyProfile(null);
        } else {
            EveryZalvovan.requestMyProfile(new EveryZalvovan.RequestMyProfileListener() {
                @Override
                public void onReceived(Result result, EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // A null profile is sent as a null "everyZalvovanProfile" entry, so the Unity
                    // side must handle it as well as a populated map.
                    Map<String, Object> objectMap = null;
                    if (everyZalvovanProfile != null) {
                        objectMap = new HashMap<String, Object>();
                        objectMap.put("playerId", everyZalvovanProfile.getPlayerID());
                        objectMap.put("everyZalvovanId", everyZalvovanProfile.getEveryZalvovanID());
                        objectMap.put("nickname", everyZalvovanProfile.getNickname());
                        objectMap.put("profileImageUrl", everyZalvovanProfile.getProfileImageURL());
                        objectMap.put("profileThumbnailImageUrl", everyZalvovanProfile.getProfileThumbnailImageURL());
                        objectMap.put("statusMessage", everyZalvovanProfile.getStatusMessage());
                    }
                    message.put("everyZalvovanProfile", objectMap);

                    // This is sent once per listener call, after the profile entry has been put.
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }


    public static void nmg_everyZalvovan_requestFriends(final int handlerNum) {
        Log.i(TAG, "nmg_everyZalvovan_requestFriends");

        // As above, 0 requests friends without reporting the result.
        if (handlerNum == 0) {
            EveryZalvovan.requestFriends(null);
        } else {
            EveryZalvovan.requestFriends(new EveryZalvovan.RequestFriendsListener() {
                @Override
                public void onReceived(Result result,
                                       List<EveryZalvovan.EveryZalvovanProfile> appFriendProfileList,
                                       List<EveryZalvovan.EveryZalvovanProfile> nonAppFriendProfileList) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // A null list is sent as a null entry, whereas an empty list becomes an empty
                    // list, so the receiver can tell the two apart. The maps keep the order of the
                    // incoming profiles.
                    List<Object> objectList = null;
                    if (appFriendProfileList != null) {
                        objectList = new ArrayList<Object>();
                        for(EveryZalvovan.EveryZalvovanProfile profile : appFriendProfileList) {
                            // Same six keys as in nmg_everyZalvovan_requestMyProfile; change them
                            // together.
                            Map<String, Object> objectMap = new HashMap<String, Object>();
                            objectMap.put("playerId", profile.getPlayerID());
                            objectMap.put("everyZalvovanId", profile.getEveryZalvovanID());
                            objectMap.put("nickname", profile.getNickname());
                            objectMap.put("profileImageUrl", profile.getProfileImageURL());
                            objectMap.put("profileThumbnailImageUrl", profile.getProfileThumbnailImageURL());
                            objectMap.put("statusMessage", profile.getStatusMessage());
                            objectList.add(objectMap);
                        }
                    }
                    message.put("appFriendProfileList", objectList);

                    // This reset is needed before the second list. Without it, a null
                    // nonAppFriendProfileList would resend the app-friend list under
                    // "nonAppFriendProfileList".
                    objectList = null;
                    if (nonAppFriendProfileList != null) {
                        objectList = new ArrayList<Object>();
                        // This uses the same per-profile keys as the app-friend loop, so both
                        // lists have one shape on the receiving side.
                        for(EveryZalvovan.EveryZalvovanProfile profile : nonAppFriendProfileList) {
                            Map<String, Object> objectMap = new HashMap<String, Object>();
                            objectMap.put("playerId", profile.getPlayerID());
                            objectMap.put("everyZalvovanId", profile.getEveryZalvovanID());
                            objectMap.put("nickname", profile.getNickname());
                            objectMap.put("profileImageUrl", profile.getProfileImageURL());
                            objectMap.put("profileThumbnailImageUrl", profile.getProfileThumbnailImageURL());
                            objectMap.put("statusMessage", profile.getStatusMessage());
                            objectList.add(objectMap);
                        }
                    }
                    message.put("nonAppFriendProfileList", objectList);

                    // A single message carries both lists, so the two friend groups are never
                    // reported separately.
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

}
