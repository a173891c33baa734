/*
 * Stand-in for the platform SDK's forum community kinds (see Result).
 */
package com.zalvovan;

public enum ForumCommunityType {
    OFFICIAL,
    GUILD
}
