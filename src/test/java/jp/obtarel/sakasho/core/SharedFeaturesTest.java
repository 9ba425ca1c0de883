/*
 * Checks, feature by feature, that a Unity call with a JSON argument becomes the expected HTTP
 * request line, or is refused with one of the error constants from GameCalls. Each test hands
 * expect a table whose rows hold the call name, the argument JSON, and either the method, path and
 * body the server should see or an error constant. The tables show the mapping rules: camelCase
 * argument keys become snake_case body keys, ids and keys move into the path, and lists are joined
 * with commas. Embedded JSON strings such as playerData usually arrive in the body as JSON
 * objects. setUp and tearDown bracket every test with GameCalls.start and sakashoSystemFinish.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.GameCalls.ILLEGAL_ARGUMENT;
import static jp.obtarel.sakasho.core.GameCalls.INVALID_JSON;
import static jp.obtarel.sakasho.core.GameCalls.INVALID_JSON_DATA;
import static jp.obtarel.sakasho.core.GameCalls.expect;

import com.unity3d.player.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared resources, player locale, Yami league, multiplayer raid bosses, announcements, the guild board, guild
 * ranking and the first GvG calls, from Unity's call to the server and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFeaturesTest {

    /**
     * Runs before each test, so every table is sent after GameCalls.start; none of the tests call
     * it themselves.
     */
    @Before
    public void setUp() throws Exception {
        GameCalls.start();
    }

    /**
     * JUnit runs this after each test even when the test fails, so sakashoSystemFinish is always
     * sent through UnityHost before the next setUp.
     */
    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    /**
     * The resource id 7 moves from the argument into the path, and resourceIds [7,8] become the
     * single segment 7,8.
     */
    @Test
    public void sharedResources() throws Exception {
        // In a path the key "b c" is written b+c, while the search query keeps "room a&b" as it
        // stands in the expected line. SendMessageAndSave with replace false goes out as PATCH,
        // leaves replace out of the body and sends the playerData string {"k":2} as the object
        // player_saved_data.
        expect(new String[][] {
            {"sakashoSharedResourceCreateResource", "{\"type\":1,\"resourceValue\":\"v\",\"effectiveSeconds\":60}",
                "POST /v1/shared_resources {\"type\":1,\"resource_value\":\"v\",\"effective_seconds\":60}"},
            {"sakashoSharedResourceSendMessage", "{\"resourceId\":7,\"messageValue\":\"hi\"}",
                "POST /v1/shared_resources/7/messages {\"message_value\":\"hi\"}"},
            {"sakashoSharedResourceGetMessages", "{\"resourceId\":7,\"searchOrder\":0,\"page\":1,\"ipp\":20}",
                "GET /v1/shared_resources/7/messages?search_order=0&page=1&ipp=20"},
            {"sakashoSharedResourceSearchResources", "{\"type\":1,\"resourceValue\":\"room a&b\",\"searchOp\":2,"
                + "\"searchOrder\":0,\"page\":1,\"ipp\":20}",
                "GET /v1/shared_resources/search?type=1&resource_value=room a&b&search_op=2&search_order=0&page=1&ipp=20"},
            {"sakashoSharedResourceGetResourcesByIds", "{\"resourceIds\":[7,8]}", "GET /v1/shared_resources/7,8"},
            {"sakashoSharedResourceGetResourcesByPlayerIds", "{\"playerIds\":[1]}",
                "GET /v1/shared_resources/player_ids/1"},
            {"sakashoSharedResourceCreateResourceWithUniqueKey", "{\"type\":1,\"uniqueKey\":\"u\","
                + "\"resourceValue\":\"v\",\"effectiveSeconds\":60}", "POST /v1/shared_resources/with_unique_key "
                + "{\"type\":1,\"unique_key\":\"u\",\"resource_value\":\"v\",\"effective_seconds\":60}"},
            {"sakashoSharedResourceGetResourcesByUniqueKeys", "{\"type\":3,\"uniqueKeys\":[\"a\",\"b c\"]}",
                "GET /v1/shared_resources/unique_keys/3/a,b+c"},
            {"sakashoSharedResourceSendMessageAndSave", "{\"resourceId\":7,\"messageValue\":\"m\",\"names\":[\"n\"],"
                + "\"playerData\":\"{\\\"k\\\":2}\",\"replace\":false}", "PATCH /v1/shared_resources/7/messages "
                + "{\"message_value\":\"m\",\"names\":[\"n\"],\"player_saved_data\":{\"k\":2}}"},
        });
    }

    @Test
    public void playerLocale() throws Exception {
        expect(new String[][] {
            {"sakashoPlayerLocaleSetLocale", "{\"country\":\"JP\",\"language\":\"ja\"}",
                "POST /v1/players/@me/player_locale {\"country\":\"JP\",\"language\":\"ja\"}"},
            {"sakashoPlayerLocaleGetLocale", "{}", "GET /v1/players/@me/player_locale"},
        });
    }

    /**
     * Both keys go into the path, so none of these requests has a body. JoinGroup needs
     * leagueUniqueKey and gradeUniqueKey, as argumentRules shows, while GetGroup and LeaveGroup
     * take only the league key.
     */
    @Test
    public void yamiLeague() throws Exception {
        expect(new String[][] {
            {"sakashoYamiLeagueJoinGroup", "{\"leagueUniqueKey\":\"L1\",\"gradeUniqueKey\":\"G2\"}",
                "POST /v1/yami/leagues/L1/grades/G2/groups/players/@me"},
            {"sakashoYamiLeagueGetGroup", "{\"leagueUniqueKey\":\"L1\"}",
                "GET /v1/yami/leagues/L1/grades/players/@me/group"},
            {"sakashoYamiLeagueLeaveGroup", "{\"leagueUniqueKey\":\"L1\"}",
                "DELETE /v1/yami/leagues/L1/grades/groups/players/@me"},
        });
    }

    /**
     * AttackMoRaidbossAndSave copies playerData and multiplayData as strings under player_data and
     * multiplay_data and keeps replace in the body. FinishMoRaidbossAndSave is different:
     * playerData {} and clientResult {"ok":1} arrive as JSON objects, and replace false is not
     * sent.
     */
    @Test
    public void multiplayerRaidBosses() throws Exception {
        // FixResult and SetMultiplayData read the snake_case multiplay_id, which becomes the path
        // segment 9, and FixResult sends no body. GetMoRaidbosses joins the entity ids into x,y in
        // the path and the namespaces into the query.
        expect(new String[][] {
            {"sakashoVgrMoRaidbossAttackMoRaidbossAndSave", "{\"entityId\":\"e1\",\"damage\":5,"
                + "\"attackPlayerCount\":1,\"effectDatas\":\"[1]\",\"namespacesForResponse\":[\"r\"],"
                + "\"namespacesForSave\":[\"s\"],\"playerData\":\"{}\",\"multiplayData\":\"{}\",\"replace\":true}",
                "PUT /v1/vgr/multiplay/raidbosses {\"entity_id\":\"e1\",\"damage\":5,\"attack_player_count\":1,"
                + "\"effect_datas\":\"[1]\",\"namespaces_for_response\":[\"r\"],\"namespaces_for_save\":[\"s\"],"
                + "\"player_data\":\"{}\",\"multiplay_data\":\"{}\",\"replace\":true}"},
            {"sakashoVgrMoRaidbossEncounterMoRaidbosses", "{\"uniqueKeys\":[\"k\"],\"guestPlayerIds\":[2]}",
                "POST /v1/vgr/multiplay {\"unique_keys\":[\"k\"],\"guest_player_ids\":[2]}"},
            {"sakashoVgrMoRaidbossFinishMoRaidbossAndSave", "{\"names\":[\"s\"],\"playerData\":\"{}\","
                + "\"replace\":false,\"clientResult\":\"{\\\"ok\\\":1}\"}",
                "PATCH /v1/vgr/multiplay {\"names\":[\"s\"],\"player_saved_data\":{},\"client_result\":{\"ok\":1}}"},
            {"sakashoVgrMoRaidbossGetMoRaidbosses", "{\"entityIds\":[\"x\",\"y\"],\"namespaces\":[\"n\"]}",
                "GET /v1/vgr/multiplay/raidbosses/x,y?namespaces=n"},
            {"sakashoVgrMoRaidbossGetMyMoRaidbosses", "{}", "GET /v1/vgr/multiplay/raidbosses/me"},
            {"sakashoVgrMoRaidbossFixResult", "{\"multiplay_id\":9}", "PATCH /v1/vgr/multiplay/data/9"},
            {"sakashoVgrMoRaidbossSetMultiplayData", "{\"multiplay_id\":9,\"multiplayData\":\"d\"}",
                "PUT /v1/vgr/multiplay/data/9 {\"multiplay_data\":\"d\"}"},
        });
    }

    /**
     * markAsRead true becomes mark_as_read=1 and perPage becomes per_page. categoryUniqueKeys
     * [a,b] become one comma-joined value, and both calls use the /v2 path.
     */
    @Test
    public void announcements() throws Exception {
        expect(new String[][] {
            {"sakashoAnnouncementGetAnnouncements", "{\"markAsRead\":true,\"lang\":\"ja\",\"perPage\":10,"
                + "\"cursor\":\"c1\"}", "GET /v2/announcement?mark_as_read=1&lang=ja&per_page=10&cursor=c1"},
            {"sakashoAnnouncementGetAnnouncementCategories", "{\"categoryUniqueKeys\":[\"a\",\"b\"]}",
                "GET /v2/announcement/categories?category_unique_keys=a,b"},
        });
    }

    /**
     * forGuild is passed as the string "5". Every field is copied into the query in snake_case, in
     * the order for_guild, sort_by, sort_order, page, ipp.
     */
    @Test
    public void guildBoard() throws Exception {
        expect(new String[][] {
            {"sakashoStrawBbsGetGuildThread", "{\"forGuild\":\"5\",\"sortBy\":\"created_at\",\"sortOrder\":\"desc\","
                + "\"page\":1,\"ipp\":10}", "GET /v1/bbs/threads?for_guild=5&sort_by=created_at&sort_order=desc"
                + "&page=1&ipp=10"},
        });
    }

    /**
     * guild_ranking_unique_key is read in snake_case and becomes the path segment gr; the
     * guild_ids and playerIds lists become comma-joined query values.
     */
    @Test
    public void guildRanking() throws Exception {
        // UpdateAllMemberRankingScoreAndSave keeps replace true in the POST body and turns
        // playerData {} into the object player_saved_data.
        expect(new String[][] {
            {"sakashoStrawGuildRankingGetGuildRankingScores", "{\"guild_ranking_unique_key\":\"gr\","
                + "\"guild_ids\":[3,7]}", "GET /v1/straw/guild_ranking/gr/guild/score?guild_ids=3,7"},
            {"sakashoStrawGuildRankingGetRankingAroundMyGuild", "{\"guild_ranking_unique_key\":\"gr\"}",
                "GET /v1/straw/guild_ranking/gr/around"},
            {"sakashoStrawGuildRankingUpdateAllMemberRankingScoreAndSave", "{\"guild_ranking_unique_key\":\"gr\","
                + "\"score\":10,\"myGuildScoreUniqueKey\":\"m\",\"myGuildScore\":3,\"names\":[\"n\"],"
                + "\"playerData\":\"{}\",\"replace\":true}", "POST /v1/straw/guild_ranking/gr/score {\"score\":10,"
                + "\"my_guild_score_unique_key\":\"m\",\"my_guild_score\":3,\"names\":[\"n\"],"
                + "\"player_saved_data\":{},\"replace\":true}"},
            {"sakashoStrawGuildRankingGetMembersScore", "{\"guild_ranking_unique_key\":\"gr\",\"playerIds\":[5,9]}",
                "GET /v1/straw/guild_ranking/gr/member/score?player_ids=5,9"},
            {"sakashoStrawGuildRankingGetTopGuildRanking", "{\"guild_ranking_unique_key\":\"gr\"}",
                "GET /v1/straw/guild_ranking/gr/top"},
        });
    }

    /**
     * FinishBattle moves event_unique_key and enemy_guild_id into the path and sends the rest in
     * snake_case. guestPlayerIds is required, since the row without it in argumentRules is
     * refused.
     */
    @Test
    public void guildBattles() throws Exception {
        // UpdateBoss puts the boss and event keys in the path and sends exp and boss_data to the
        // status path with PATCH.
        expect(new String[][] {
            {"sakashoStrawGvgFinishBattle", "{\"event_unique_key\":\"ev\",\"enemy_guild_id\":4,\"win\":true,"
                + "\"guestPlayerIds\":[1],\"bossUniqueKey\":\"b\",\"matchingUniqueKey\":\"m\",\"defenceBonusRatio\":2}",
                "PUT /v1/straw/gvg/battle/event/ev/enemy_guild/4 {\"win\":true,\"guest_player_ids\":[1],"
                + "\"boss_unique_key\":\"b\",\"matching_unique_key\":\"m\",\"defence_bonus_ratio\":2}"},
            {"sakashoStrawGvgGetBossDetail", "{\"event_unique_key\":\"ev\",\"guild_id\":42}",
                "GET /v1/straw/gvg/boss/event/ev/guild/42"},
            {"sakashoStrawGvgGetDefenceHistory", "{\"event_unique_key\":\"ev\",\"guild_id\":42}",
                "GET /v1/straw/gvg/battle/defence_history/event/ev/guild/42"},
            {"sakashoStrawGvgUpdateBoss", "{\"boss_unique_key\":\"b1\",\"event_unique_key\":\"e1\",\"exp\":5,"
                + "\"bossData\":\"d\"}", "PATCH /v1/straw/gvg/boss/b1/event/e1/status {\"exp\":5,\"boss_data\":\"d\"}"},
        });
    }

    /** The argument rules of these calls and of the classes they hand over to. */
    @Test
    public void argumentRules() throws Exception {
        // ILLEGAL_ARGUMENT is expected for empty or missing lists, an empty unique key and missing
        // required strings such as gradeUniqueKey, effectDatas or bossData. INVALID_JSON_DATA is
        // expected when playerData is missing or is not JSON, and when clientResult is "[]", an
        // array rather than an object. INVALID_JSON is expected when GetAnnouncements gets only
        // perPage. Empty guestPlayerIds and namespaces are accepted and go out as [] and an empty
        // namespaces= value. The guild ranking row also has empty names, yet it expects
        // INVALID_JSON_DATA from playerData "no".
        expect(new String[][] {
            {"sakashoSharedResourceSendMessageAndSave", "{\"resourceId\":7,\"messageValue\":\"m\",\"names\":[],"
                + "\"playerData\":\"{}\",\"replace\":true}", ILLEGAL_ARGUMENT},
            {"sakashoSharedResourceSendMessageAndSave", "{\"resourceId\":7,\"messageValue\":\"m\",\"names\":[\"n\"],"
                + "\"playerData\":\"x\",\"replace\":true}", INVALID_JSON_DATA},
            {"sakashoSharedResourceSendMessageAndSave", "{\"resourceId\":7,\"messageValue\":\"m\",\"names\":[\"n\"],"
                + "\"replace\":true}", INVALID_JSON_DATA},
            {"sakashoSharedResourceGetResourcesByUniqueKeys", "{\"type\":3,\"uniqueKeys\":[\"a\",\"\"]}",
                ILLEGAL_ARGUMENT},
            {"sakashoYamiLeagueJoinGroup", "{\"leagueUniqueKey\":\"L1\"}", ILLEGAL_ARGUMENT},
            {"sakashoVgrMoRaidbossAttackMoRaidbossAndSave", "{\"entityId\":\"e1\",\"damage\":5,"
                + "\"attackPlayerCount\":1,\"namespacesForResponse\":[\"r\"],\"namespacesForSave\":[\"s\"],"
                + "\"playerData\":\"{}\",\"multiplayData\":\"{}\",\"replace\":true}", ILLEGAL_ARGUMENT},
            {"sakashoVgrMoRaidbossFinishMoRaidbossAndSave", "{\"names\":[\"s\"],\"playerData\":\"{}\","
                + "\"replace\":false,\"clientResult\":\"[]\"}", INVALID_JSON_DATA},
            {"sakashoVgrMoRaidbossEncounterMoRaidbosses", "{\"uniqueKeys\":[\"k\"],\"guestPlayerIds\":[]}",
                "POST /v1/vgr/multiplay {\"unique_keys\":[\"k\"],\"guest_player_ids\":[]}"},
            {"sakashoVgrMoRaidbossGetMoRaidbosses", "{\"entityIds\":[\"x\"],\"namespaces\":[]}",
                "GET /v1/vgr/multiplay/raidbosses/x?namespaces="},
            {"sakashoAnnouncementGetAnnouncements", "{\"perPage\":10}", INVALID_JSON},
            {"sakashoAnnouncementGetAnnouncementCategories", "{\"categoryUniqueKeys\":[]}", ILLEGAL_ARGUMENT},
            {"sakashoStrawGuildRankingGetMembersScore", "{\"guild_ranking_unique_key\":\"gr\"}", ILLEGAL_ARGUMENT},
            {"sakashoStrawGuildRankingUpdateAllMemberRankingScoreAndSave", "{\"guild_ranking_unique_key\":\"gr\","
                + "\"score\":1,\"myGuildScore\":1,\"names\":[],\"playerData\":\"no\",\"replace\":false}",
                INVALID_JSON_DATA},
            {"sakashoStrawGvgFinishBattle", "{\"event_unique_key\":\"ev\",\"enemy_guild_id\":4,\"win\":false,"
                + "\"bossUniqueKey\":\"b\",\"matchingUniqueKey\":\"m\",\"defenceBonusRatio\":2}", ILLEGAL_ARGUMENT},
            {"sakashoStrawGvgUpdateBoss", "{\"boss_unique_key\":\"b1\",\"event_unique_key\":\"e1\",\"exp\":5}",
                ILLEGAL_ARGUMENT},
        });
    }
}
