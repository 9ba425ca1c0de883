/*
 * Drives more Unity calls, grouped by feature, through GameCalls.expect and checks each against
 * the request line the server should receive or against an error constant. Each row pairs a call
 * name and its JSON argument with that expectation: keys and ids from the argument land in the
 * path, and other fields go into the query or body in snake_case. One test instead calls UnityHost
 * directly with callback id 0 and reads the answer with UnityHost.await. Each test starts with
 * GameCalls.start and ends with sakashoSystemFinish.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.GameCalls.ILLEGAL_ARGUMENT;
import static jp.obtarel.sakasho.core.GameCalls.INVALID_JSON;
import static jp.obtarel.sakasho.core.GameCalls.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rest of GvG, serial codes, chat, debug time and the minarai guilds, from Unity's call to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class StrawGuildTest {

    /**
     * Runs before each test, including callWithoutCallbackIdStillSends, which calls UnityHost
     * directly and starts nothing itself.
     */
    @Before
    public void setUp() throws Exception {
        GameCalls.start();
    }

    /**
     * JUnit runs this after each test even when it fails, so sakashoSystemFinish is always sent
     * before the next setUp.
     */
    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    /**
     * Offense history and the bosses summary put the event key and guild values in the path;
     * guild_ids [1,2] become the segment 1,2 after guilds.
     */
    @Test
    public void guildBattles() throws Exception {
        // GetEventMatch takes three keys into the path and ignoreGuildIds into the query. In
        // argumentRules an empty list passes as ignore_guild_ids=, while a missing one is refused.
        expect(new String[][] {
            {"sakashoStrawGvgGetBattleHistory", "{\"event_unique_key\":\"ev\",\"guild_id\":42}",
                "GET /v1/straw/gvg/battle/offense_history/event/ev/guild/42"},
            {"sakashoStrawGvgGetBossesSummary", "{\"event_unique_key\":\"ev\",\"guild_ids\":[1,2]}",
                "GET /v1/straw/gvg/boss/event/ev/guilds/1,2"},
            {"sakashoStrawGvgGetEventMatch", "{\"matching_unique_key\":\"m\",\"event_unique_key\":\"e\","
                + "\"group_unique_key\":\"g\",\"ignoreGuildIds\":[3,4]}",
                "GET /v1/straw/gvg/matching/m/event/e/group/g?ignore_guild_ids=3,4"},
            {"sakashoStrawGvgUpdateBossProfile", "{\"boss_unique_key\":\"b\",\"event_unique_key\":\"e\","
                + "\"profile\":\"p\"}", "PUT /v1/straw/gvg/boss/b/event/e/profile {\"profile\":\"p\"}"},
        });
    }

    /**
     * The serial code "AB 12" is written AB+12 in the path; an empty code is refused in
     * argumentRules.
     */
    @Test
    public void serialCode() throws Exception {
        expect(new String[][] {
            {"sakashoSerialCodeUseSerialCode", "{\"serialCode\":\"AB 12\"}", "POST /v1/serial_codes/AB+12"},
        });
    }

    /**
     * Argument key styles differ by call. DeleteChatMessage takes messageId, while GetChatMessage
     * and SaveChatMessage take snake_case keys, and SaveChatMessage sends its fields unchanged as
     * the body.
     */
    @Test
    public void chat() throws Exception {
        // GetChatMessage needs ipp; without it, argumentRules expects INVALID_JSON.
        expect(new String[][] {
            {"sakashoStrawChatDeleteChatMessage", "{\"messageId\":\"m1\"}", "DELETE /v1/straw/chat/message/m1"},
            {"sakashoStrawChatGetChatMessage", "{\"message_id\":\"m1\",\"ipp\":20}",
                "GET /v1/straw/chat/message?message_id=m1&ipp=20"},
            {"sakashoStrawChatSaveChatMessage", "{\"message_id\":\"m2\",\"type\":1,\"message\":\"hello\","
                + "\"recv_player_id\":2,\"sender_guild_relationship\":0,\"support_rich_text\":false,"
                + "\"sender_guild_id\":5,\"send_player_name\":\"P\",\"send_player_avatar_id\":3}",
                "POST /v1/straw/chat/message {\"message_id\":\"m2\",\"type\":1,\"message\":\"hello\","
                + "\"recv_player_id\":2,\"sender_guild_relationship\":0,\"support_rich_text\":false,"
                + "\"sender_guild_id\":5,\"send_player_name\":\"P\",\"send_player_avatar_id\":3}"},
        });
    }

    /**
     * adjustSec 3600 becomes adjust_sec in the PUT body. Get and delete take an empty object and
     * go to the same path with no body.
     */
    @Test
    public void debugTime() throws Exception {
        expect(new String[][] {
            {"sakashoDebugUpdatePlayerDebugTime", "{\"adjustSec\":3600}",
                "PUT /v1/player_debug_time {\"adjust_sec\":3600}"},
            {"sakashoDebugGetPlayerDebugTime", "{}", "GET /v1/player_debug_time"},
            {"sakashoDebugDeletePlayerDebugTime", "{}", "DELETE /v1/player_debug_time"},
        });
    }

    /**
     * Ids move into the path in several places: player_id 8 before acceptance, guildId 5 before
     * members and after graduate, and guildIds [5,6] joined as 5,6 after multiple. The calls mix
     * guildId and guild_id, so a row must use the key its call is shown with.
     */
    @Test
    public void minaraiGuilds() throws Exception {
        // DeleteGuild goes out as a POST to a delete path, not as DELETE. SaveGuildMemberData puts
        // the name ns in the path and only guild_member_data in the body. SearchGuilds keeps the
        // name "x y" as it stands in the expected query, and isRecruitingMinarai becomes
        // is_recruiting_minarai.
        expect(new String[][] {
            {"sakashoStrawGuildMinaraiAcceptGuildRequest", "{\"player_id\":8}",
                "POST /v1/straw/guild/request/8/acceptance"},
            {"sakashoStrawGuildMinaraiCreateGuild", "{\"name\":\"G\",\"description\":\"D\",\"policyId\":1,"
                + "\"autoAccept\":true}", "POST /v1/straw/guild {\"name\":\"G\",\"description\":\"D\","
                + "\"policy_id\":1,\"auto_accept\":true}"},
            {"sakashoStrawGuildMinaraiDeleteGuild", "{}", "POST /v1/straw/guild/delete"},
            {"sakashoStrawGuildMinaraiDeleteGuildMinaraiMember", "{\"playerId\":8}",
                "DELETE /v1/straw/guild/minarai/member/8"},
            {"sakashoStrawGuildMinaraiGetGuildMembers", "{\"guildId\":5}", "GET /v1/straw/guild/5/members"},
            {"sakashoStrawGuildMinaraiGetGuildMinaraiGraduates", "{\"guildId\":5,\"page\":1,\"ipp\":10}",
                "GET /v1/straw/guild/graduate/5?page=1&ipp=10"},
            {"sakashoStrawGuildMinaraiGetGuildMinaraiMembers", "{\"guild_id\":5}",
                "GET /v1/straw/guild/minarai/5/members"},
            {"sakashoStrawGuildMinaraiGetGuildRecords", "{\"guildIds\":[5,6]}",
                "GET /v1/straw/guild/multiple/5,6/with_rank"},
            {"sakashoStrawGuildMinaraiGetMyGuildMembers", "{}", "GET /v1/straw/guild/me/members"},
            {"sakashoStrawGuildMinaraiGetMyGuildRecord", "{}", "GET /v1/straw/guild/me/with_rank"},
            {"sakashoStrawGuildMinaraiGetMyGuildStatus", "{}", "GET /v1/straw/guild/me/status"},
            {"sakashoStrawGuildMinaraiGuildMinaraiGraduate", "{\"guild_id\":5,\"is_minarai\":true}",
                "POST /v1/straw/guild/graduate {\"guild_id\":5,\"is_minarai\":true}"},
            {"sakashoStrawGuildMinaraiJoinGuild", "{\"guild_id\":5}", "POST /v1/straw/guild/join/5"},
            {"sakashoStrawGuildMinaraiJoinGuildMinarai", "{\"guild_id\":5}", "POST /v1/straw/guild/minarai/join/5"},
            {"sakashoStrawGuildMinaraiLeaveGuildMinarai", "{}", "POST /v1/straw/guild/minarai/leave"},
            {"sakashoStrawGuildMinaraiSaveGuildMemberData", "{\"name\":\"ns\",\"guildMemberData\":\"d\"}",
                "PUT /v1/straw/guild/me/member_data/ns {\"guild_member_data\":\"d\"}"},
            {"sakashoStrawGuildMinaraiSendGuildRequest", "{\"guild_id\":5}", "POST /v1/straw/guild/request/5"},
            {"sakashoStrawGuildMinaraiUpdateGuild", "{\"name\":\"G\",\"description\":\"D\",\"policyId\":1,"
                + "\"autoAccept\":false,\"isRecruiting\":true}", "PUT /v1/straw/guild {\"name\":\"G\","
                + "\"description\":\"D\",\"policy_id\":1,\"auto_accept\":false,\"is_recruiting\":true}"},
            {"sakashoStrawGuildMinaraiUpdateGuildMinarai", "{\"description\":\"D\",\"isRecruiting\":true}",
                "PUT /v1/straw/guild/minarai {\"description\":\"D\",\"is_recruiting\":true}"},
            {"sakashoStrawGuildMinaraiGetGuildRecord", "{\"guildId\":5}", "GET /v1/straw/guild/5/with_rank"},
            {"sakashoStrawGuildMinaraiSearchGuilds", "{\"page\":1,\"ipp\":10,\"name\":\"x y\","
                + "\"isRecruitingMinarai\":1}",
                "GET /v1/straw/guild/search/guild_with_rank?page=1&ipp=10&name=x y&is_recruiting_minarai=1"},
            {"sakashoStrawGuildMinaraiPostCooperativeBattlePoint", "{\"request_at\":100,\"quest_id\":2,\"point\":30}",
                "POST /v1/straw/guild/cooperative_battle_point {\"request_at\":100,\"quest_id\":2,\"point\":30}"},
            {"sakashoStrawGuildMinaraiPostGuildRankPoint", "{\"give_type_key\":\"k\",\"give_type_value\":1,"
                + "\"point\":5}", "POST /v1/straw/guild/guild_rank_point {\"give_type_key\":\"k\","
                + "\"give_type_value\":1,\"point\":5}"},
            {"sakashoStrawGuildMinaraiGetPlateTypes", "{\"guildIds\":[5,6]}",
                "GET /v1/straw/guild/multiple/5,6/plate_type"},
            {"sakashoStrawGuildMinaraiGetPlateType", "{\"guildId\":5}", "GET /v1/straw/guild/5/plate_type"},
            {"sakashoStrawGuildMinaraiGetGuildRecommend", "{}", "GET /v1/straw/guild/cooperative_rank/recommend"},
        });
    }

    /** The argument rules: what is refused before sending, and the lists that may be empty. */
    @Test
    public void argumentRules() throws Exception {
        // GetBossesSummary refuses an empty guild_ids list, while GetEventMatch accepts an empty
        // ignoreGuildIds and refuses only a missing one. An empty serial code and an empty guild
        // description are refused, and a missing ipp gives INVALID_JSON.
        expect(new String[][] {
            {"sakashoStrawGvgGetBossesSummary", "{\"event_unique_key\":\"ev\",\"guild_ids\":[]}", ILLEGAL_ARGUMENT},
            {"sakashoStrawGvgGetEventMatch", "{\"matching_unique_key\":\"m\",\"event_unique_key\":\"e\","
                + "\"group_unique_key\":\"g\",\"ignoreGuildIds\":[]}",
                "GET /v1/straw/gvg/matching/m/event/e/group/g?ignore_guild_ids="},
            {"sakashoStrawGvgGetEventMatch", "{\"matching_unique_key\":\"m\",\"event_unique_key\":\"e\","
                + "\"group_unique_key\":\"g\"}", ILLEGAL_ARGUMENT},
            {"sakashoSerialCodeUseSerialCode", "{\"serialCode\":\"\"}", ILLEGAL_ARGUMENT},
            {"sakashoStrawChatGetChatMessage", "{\"message_id\":\"m1\"}", INVALID_JSON},
            {"sakashoStrawGuildMinaraiUpdateGuild", "{\"name\":\"G\",\"description\":\"\",\"policyId\":1,"
                + "\"autoAccept\":false,\"isRecruiting\":true}", ILLEGAL_ARGUMENT},
        });
    }

    /** Without a callback id no token is drawn and 0 is returned, but the request is still sent. */
    @Test
    public void callWithoutCallbackIdStillSends() throws Exception {
        // The second argument is the callback id; with 0 the expected return value is 0.
        assertEquals(0, UnityHost.call("sakashoStrawGuildMinaraiGetMyGuildStatus", 0, "{}"));
        // The answer is fetched with the value call returned, here 0, and comes back as a status
        // code, a space and JSON text.
        String result = UnityHost.await(0);
        // The path is searched for in its escaped form, \/v1\/straw\/guild\/me\/status, because
        // the answer text writes its slashes as \/. The result string doubles as the assertion
        // message.
        assertTrue(result, result.startsWith("200 ") && result.contains("\\/v1\\/straw\\/guild\\/me\\/status"));
    }
}
