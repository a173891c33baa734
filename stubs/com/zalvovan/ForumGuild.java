/*
 * Stand-in for the platform SDK's forum service (see Result): there is no forum server here, so it
 * keeps in memory what it is given (the player, characters by "characterId", guilds by "guildId",
 * guild members and articles) and answers each listener at once from that: a success for what it
 * holds, a failure otherwise. A failed request still gets an empty player or character, never null.
 */
package com.zalvovan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ForumGuild {
    private static final String DOMAIN = "Forum";
    private static final long GUILD_BOARD_ID = 1;

    public interface IsNewsListener { void onReceived(Result result, int count, boolean isNews); }
    public interface CreateArticleListener { void onReceived(Result result, long articleId, long boardId); }
    public interface CreateGamePlayerListener { void onReceived(Result result); }
    public interface UpdateGamePlayerListener { void onReceived(Result result); }
    public interface RequestGamePlayerListener { void onReceived(Result result, ForumPlayerParameter player); }
    public interface CreateGuildMemberListener { void onReceived(Result result); }
    public interface WithdrawUserListener { void onReceived(Result result); }
    public interface CheckGuildExistenceListener { void onReceived(Result result, boolean exists); }
    public interface CreateGuildListener { void onReceived(Result result); }
    public interface UpdateGuildInfoListener { void onReceived(Result result); }
    public interface CloseGuildListener { void onReceived(Result result); }
    public interface CreateGameCharacterListener { void onReceived(Result result); }
    public interface UpdateGameCharacterListener { void onReceived(Result result); }
    public interface DeleteGameCharacterListener { void onReceived(Result result); }
    public interface RequestGameCharacterListener { void onReceived(Result result, ForumCharacterParameter character); }
    public interface OfficialCafeIdListener { void onReceived(Result result, String cafeId); }

    private static ForumPlayerParameter player;
    private static final Map<String, ForumCharacterParameter> characters = new HashMap<>();
    private static final Map<String, ForumGuildParameter> guilds = new HashMap<>();
    private static final Map<String, Set<String>> guildMembers = new HashMap<>();
    private static final Map<String, List<ForumArticleParameter>> guildArticles = new HashMap<>();
    private static long lastArticleId = 0;

    private ForumGuild() {
    }

    /**
     * Replaces what is held under that id; false when nothing is.
     */
    private static <T> boolean replace(Map<String, T> held, String id, T value) {
        boolean exists = held.containsKey(id);
        if (exists)
            held.put(id, value);
        return exists;
    }

    private static Result result(boolean success, String failure) {
        return success ? Result.success(DOMAIN) : Result.failure(DOMAIN, failure);
    }

    /**
     * Counts the articles of the guilds the character belongs to; the official community has no
     * server here and so no news.
     */
    public static void isNews(ForumCommunityType type, String characterId, IsNewsListener listener) {
        int count = 0;
        if (type == ForumCommunityType.GUILD) {
            for (Map.Entry<String, Set<String>> members : guildMembers.entrySet()) {
                if (members.getValue().contains(characterId))
                    count += guildArticles.get(members.getKey()).size();
            }
        }
        if (listener != null)
            listener.onReceived(Result.success(DOMAIN), count, count > 0);
    }

    public static void createGuildArticle(String guildId, ForumArticleParameter article, CreateArticleListener listener) {
        boolean exists = guilds.containsKey(guildId);
        long articleId = 0;
        if (exists) {
            guildArticles.get(guildId).add(article);
            articleId = ++lastArticleId;
        }
        if (listener != null)
            listener.onReceived(result(exists, "no such guild"), articleId, exists ? GUILD_BOARD_ID : 0);
    }

    public static void createGamePlayer(ForumPlayerParameter parameter, CreateGamePlayerListener listener) {
        player = parameter;
        if (listener != null)
            listener.onReceived(Result.success(DOMAIN));
    }

    public static void updateGamePlayer(ForumPlayerParameter parameter, UpdateGamePlayerListener listener) {
        boolean exists = player != null;
        if (exists)
            player = parameter;
        if (listener != null)
            listener.onReceived(result(exists, "no game player"));
    }

    public static void requestGamePlayer(RequestGamePlayerListener listener) {
        if (listener != null)
            listener.onReceived(result(player != null, "no game player"), player != null ? player : new ForumPlayerParameter(null));
    }

    /**
     * The character joins the guild named by its "guildId".
     */
    public static void createGuildMember(ForumCharacterParameter character, int guildMemberCount, CreateGuildMemberListener listener) {
        Set<String> members = guildMembers.get(character.getString("guildId"));
        String characterId = character.getString("characterId");
        boolean joined = members != null && characterId != null;
        if (joined)
            members.add(characterId);
        if (listener != null)
            listener.onReceived(result(joined, "no such guild"));
    }

    public static void withdrawGuildMember(String guildId, String characterId, int guildMemberCount, WithdrawUserListener listener) {
        Set<String> members = guildMembers.get(guildId);
        boolean withdrawn = members != null && members.remove(characterId);
        if (listener != null)
            listener.onReceived(result(withdrawn, "not a guild member"));
    }

    public static void checkGuildExistence(String guildId, CheckGuildExistenceListener listener) {
        if (listener != null)
            listener.onReceived(Result.success(DOMAIN), guilds.containsKey(guildId));
    }

    public static void createGuild(ForumGuildParameter guild, CreateGuildListener listener) {
        String guildId = guild.getString("guildId");
        boolean created = guildId != null && !guilds.containsKey(guildId);
        if (created) {
            guilds.put(guildId, guild);
            guildMembers.put(guildId, new HashSet<String>());
            guildArticles.put(guildId, new ArrayList<ForumArticleParameter>());
        }
        if (listener != null)
            listener.onReceived(result(created, guildId == null ? "no guildId" : "guild exists"));
    }

    public static void updateGuild(ForumGuildParameter guild, UpdateGuildInfoListener listener) {
        boolean exists = replace(guilds, guild.getString("guildId"), guild);
        if (listener != null)
            listener.onReceived(result(exists, "no such guild"));
    }

    public static void closeGuild(String guildId, String characterId, CloseGuildListener listener) {
        boolean closed = guilds.remove(guildId) != null;
        guildMembers.remove(guildId);
        guildArticles.remove(guildId);
        if (listener != null)
            listener.onReceived(result(closed, "no such guild"));
    }

    public static void createGameCharacter(ForumCharacterParameter character, CreateGameCharacterListener listener) {
        String characterId = character.getString("characterId");
        if (characterId != null)
            characters.put(characterId, character);
        if (listener != null)
            listener.onReceived(result(characterId != null, "no characterId"));
    }

    public static void updateGameCharacter(ForumCharacterParameter character, UpdateGameCharacterListener listener) {
        boolean exists = replace(characters, character.getString("characterId"), character);
        if (listener != null)
            listener.onReceived(result(exists, "no such character"));
    }

    public static void deleteGameCharacter(String characterId, DeleteGameCharacterListener listener) {
        boolean deleted = characters.remove(characterId) != null;
        if (listener != null)
            listener.onReceived(result(deleted, "no such character"));
    }

    public static void requestGameCharacter(String characterId, RequestGameCharacterListener listener) {
        ForumCharacterParameter character = characters.get(characterId);
        if (listener != null)
            listener.onReceived(result(character != null, "no such character"), character != null ? character : new ForumCharacterParameter(null));
    }

    /**
     * The official cafe lives on the forum server, which is not here.
     */
    public static void officialCafeId(OfficialCafeIdListener listener) {
        if (listener != null)
            listener.onReceived(Result.failure(DOMAIN, "no forum server"), null);
    }
}
