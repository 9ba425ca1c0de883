/*
 * Guild and raid boss calls are checked row by row through GameCalls.expect, each row a bridge
 * method, its JSON argument and either the request the server should see or the error answer the
 * client should give. Every test is set up through GameCalls.start() and ends with
 * sakashoSystemFinish.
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

/** Guilds (the calls of the second part) and raid bosses, from Unity's call to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class RaidBossGuildTest {

    @Before
    public void setUp() throws Exception {
        GameCalls.start();
    }

    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    @Test
    public void guilds() throws Exception {
        // The guild name in SearchGuilds keeps its space in the query, while path names such as b
        // c in GetGuildData become b+c; JoinGuild reads its id from guild_id.
        expect(new String[][] {
            {"sakashoGuildResignGuildMaster", "{}", "POST /v1/guild/resign/master"},
            {"sakashoGuildDeleteGuild", "{}", "POST /v1/guild/delete"},
            {"sakashoGuildSearchGuilds", "{\"page\":1,\"ipp\":20,\"name\":\"a b\",\"pointFrom\":3,\"sortOrder\":1}",
                "GET /v1/guild/search?page=1&ipp=20&name=a b&point_from=3&sort_order=1"},
            {"sakashoGuildGetMyGuildMembers", "{}", "GET /v1/guild/me/members"},
            {"sakashoGuildGetMyGuildRecord", "{}", "GET /v1/guild/me"},
            {"sakashoGuildGetPlayerGuildRecords", "{\"playerIds\":[3,4]}", "GET /v1/guild/players/3,4"},
            {"sakashoGuildGetGuildRequests", "{\"page\":1,\"ipp\":10,\"sortOrder\":0}",
                "GET /v1/guild/requests?page=1&ipp=10&sort_order=0"},
            {"sakashoGuildSaveGuildData", "{\"name\":\"ns\",\"guildData\":\"d\"}",
                "PUT /v1/guild/me/data/ns {\"guild_data\":\"d\"}"},
            {"sakashoGuildGetGuildData", "{\"guildId\":5,\"names\":[\"a\",\"b c\"]}", "GET /v1/guild/5/data/a,b+c"},
            {"sakashoGuildSaveGuildMemberData", "{\"name\":\"ns\",\"guildMemberData\":\"m\"}",
                "PUT /v1/guild/me/member_data/ns {\"guild_member_data\":\"m\"}"},
            {"sakashoGuildGetGuildMemberData", "{\"guildId\":5,\"name\":\"ns\"}", "GET /v1/guild/5/member_data/ns"},
            {"sakashoGuildGetGuildRecords", "{\"guildIds\":[5,6]}", "GET /v1/guild/multiple/5,6"},
            {"sakashoGuildRejectGuildRequests", "{\"playerIds\":[7]}", "POST /v1/guild/request/multiple/7/rejection"},
            {"sakashoGuildJoinGuild", "{\"guild_id\":5}", "POST /v1/guild/join/5"},
            {"sakashoGuildSaveGuildDataBulk", "{\"names\":[\"a\",\"b\"],\"guildData\":\"d\"}",
                "PUT /v1/guild/me/bulk_data/a,b {\"guild_data\":\"d\"}"},
        });
    }

    @Test
    public void raidBosses() throws Exception {
        // AttackRaidbossAndSave sends PATCH when replace is false, with playerData parsed under
        // player_saved_data and the other keys in snake case; GetRaidboss joins its namespaces
        // into the query.
        expect(new String[][] {
            {"sakashoRaidbossAttackRaidbossAndSave", "{\"entityId\":1,\"damage\":10,\"attackPlayerCount\":2,"
                + "\"effectId\":3,\"numberOfTimes\":1,\"durationSeconds\":5,\"namespacesForResponse\":[\"r\"],"
                + "\"namespacesForSave\":[\"s\"],\"playerData\":\"{\\\"s\\\":1}\",\"replace\":false}",
                "PATCH /v1/raidboss/entity {\"entity_id\":1,\"damage\":10,\"attack_player_count\":2,\"effect_id\":3,"
                + "\"number_of_times\":1,\"duration_seconds\":5,\"namespaces_for_response\":[\"r\"],"
                + "\"namespaces_for_save\":[\"s\"],\"player_saved_data\":{\"s\":1}}"},
            {"sakashoRaidbossEncounterRaidboss", "{\"uniqueKey\":\"boss1\"}",
                "POST /v1/raidboss {\"unique_key\":\"boss1\"}"},
            {"sakashoRaidbossGetMyRaidbossCounts", "{}", "GET /v1/raidboss/me/counts"},
            {"sakashoRaidbossGetMyRaidbosses", "{}", "GET /v1/raidboss/me"},
            {"sakashoRaidbossSetRaidbossRewardsReceivedAndSave",
                "{\"entityId\":1,\"names\":[\"s\"],\"playerData\":\"{}\",\"replace\":true}",
                "PUT /v1/raidboss/entity/received {\"entity_id\":1,\"names\":[\"s\"],\"player_saved_data\":{}}"},
            {"sakashoRaidbossGetRaidboss", "{\"entityId\":1,\"playerCount\":3,\"namespaces\":[\"n\"]}",
                "GET /v1/raidboss/1?player_count=3&namespaces=n"},
            {"sakashoRaidbossRequestRaidbossHelp", "{\"entityId\":1,\"friendPlayerCount\":2,\"otherPlayerCount\":4,"
                + "\"namespaces\":[\"n\"],\"searchKey\":\"k\",\"searchNumberFrom\":1,\"searchNumberTo\":9}",
                "POST /v2/raidboss/entity/help {\"entity_id\":1,\"friend_player_count\":2,\"other_player_count\":4,"
                + "\"namespaces\":[\"n\"],\"search_key\":\"k\",\"search_number_from\":1,\"search_number_to\":9}"},
            {"sakashoRaidbossGetRaidbosses", "{\"entityIds\":[1,2]}", "GET /v1/raidboss/multiple/1,2"},
            {"sakashoRaidbossJoinRaidboss", "{\"entityId\":1}", "POST /v1/raidboss/entity/join/1"},
        });
    }

    /** The argument rules: what is refused before sending, and the optional parts that are left out. */
    @Test
    public void argumentRules() throws Exception {
        // Shared start of the attack arguments with replace true, left open so each row adds
        // damage, namespacesForSave and, in most rows, playerData.
        String attack = "{\"entityId\":1,\"attackPlayerCount\":2,\"effectId\":3,\"numberOfTimes\":1,"
                + "\"durationSeconds\":5,\"namespacesForResponse\":[],\"replace\":true,";
        // Refused as illegal arguments: empty playerIds, a missing guildData, damage -1 and an
        // empty namespacesForSave. A camel-case guildId gives INVALID_JSON, and playerData that is
        // an array or is missing gives INVALID_JSON_DATA. RequestRaidbossHelp is refused without
        // searchKey, but with it the counts of -1 are dropped from the body. playerCount -1 drops
        // player_count from the query, while a missing namespaces list is refused.
        expect(new String[][] {
            {"sakashoGuildGetPlayerGuildRecords", "{\"playerIds\":[]}", ILLEGAL_ARGUMENT},
            {"sakashoGuildSaveGuildData", "{\"name\":\"ns\"}", ILLEGAL_ARGUMENT},
            {"sakashoGuildJoinGuild", "{\"guildId\":5}", INVALID_JSON},
            {"sakashoRaidbossAttackRaidbossAndSave", attack + "\"damage\":-1,\"namespacesForSave\":[\"s\"],"
                + "\"playerData\":\"{}\"}", ILLEGAL_ARGUMENT},
            {"sakashoRaidbossAttackRaidbossAndSave", attack + "\"damage\":1,\"namespacesForSave\":[],"
                + "\"playerData\":\"{}\"}", ILLEGAL_ARGUMENT},
            {"sakashoRaidbossAttackRaidbossAndSave", attack + "\"damage\":1,\"namespacesForSave\":[\"s\"],"
                + "\"playerData\":\"[1]\"}", INVALID_JSON_DATA},
            {"sakashoRaidbossAttackRaidbossAndSave", attack + "\"damage\":1,\"namespacesForSave\":[\"s\"]}", INVALID_JSON_DATA},
            {"sakashoRaidbossRequestRaidbossHelp", "{\"entityId\":1,\"friendPlayerCount\":-1,\"otherPlayerCount\":-1,"
                + "\"namespaces\":[],\"searchNumberFrom\":1,\"searchNumberTo\":9}", ILLEGAL_ARGUMENT},
            {"sakashoRaidbossRequestRaidbossHelp", "{\"entityId\":1,\"friendPlayerCount\":-1,\"otherPlayerCount\":-1,"
                + "\"namespaces\":[],\"searchKey\":\"k\",\"searchNumberFrom\":1,\"searchNumberTo\":9}",
                "POST /v2/raidboss/entity/help {\"entity_id\":1,\"namespaces\":[],\"search_key\":\"k\","
                + "\"search_number_from\":1,\"search_number_to\":9}"},
            {"sakashoRaidbossGetRaidboss", "{\"entityId\":1,\"playerCount\":-1,\"namespaces\":[\"n\",\"m\"]}",
                "GET /v1/raidboss/1?namespaces=n,m"},
            {"sakashoRaidbossGetRaidboss", "{\"entityId\":1,\"playerCount\":2}", ILLEGAL_ARGUMENT},
        });
    }
}
