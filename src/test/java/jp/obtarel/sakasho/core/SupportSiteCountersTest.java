/*
 * Tests the support-site URL calls and a further set of feature calls, from Unity through to the
 * request the server sees. The page helper reads a 200 answer and checks that url_with_token
 * starts with the web base URL and holds the token returned beside it. It then reduces the URL to
 * a path with the token value and the trailing _app_version removed, so tables can compare fixed
 * strings. The other tests feed rows of call name, argument JSON and expected request line or
 * error constant to GameCalls.expect. There is no @Before: each test starts itself, and one calls
 * only UnityHost.start.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.GameCalls.ILLEGAL_ARGUMENT;
import static jp.obtarel.sakasho.core.GameCalls.INVALID_JSON;
import static jp.obtarel.sakasho.core.GameCalls.expect;
import static jp.obtarel.sakasho.core.GameCalls.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Support-site pages, BBS, opinions, item sets, repeated achievements, player counters, master groups, the
 * blacklist and the first part of the guild calls, from Unity's call to the server and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportSiteCountersTest {

    /**
     * Runs after every test, including templatePageFallsBackToTheGameToken, which never calls
     * GameCalls.start.
     */
    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    /** The page URL that Unity got, with the token it was built with checked against the token of the answer. */
    private static String page(String method, String json) throws Exception {
        // The answer is a status code, a space and JSON text, so substring(4) below drops the
        // three-digit status and the space.
        String result = result(method, json);
        assertTrue(method + ": " + result, result.startsWith("200 "));
        JSONObject answer = new JSONObject(result.substring(4));
        // Support-site answers carry sss_temporary_token; when it is absent, as in the test before
        // a player exists, game_temporary_token is read instead.
        String name = answer.has("sss_temporary_token") ? "sss_temporary_token" : "game_temporary_token";
        String url = answer.getString("url_with_token");
        // The URL must start with the base URL and a slash, so the substring at the end leaves a
        // path beginning with /.
        assertTrue(method + ": " + url, url.startsWith(SakashoSystem.getWebBaseUrl() + "/"));
        // The token is checked as the full name=value pair, not as the value alone.
        String token = name + "=" + answer.getString(name);
        assertTrue(method + ": " + url, url.contains(token));
        // Example: the base URL followed by "/information?sss_temporary_token=abc&_app_version=x"
        // becomes "/information?sss_temporary_token". The base is cut off, name=value shrinks to
        // the name, and the regex drops everything from &_app_version= to the end, so any
        // parameter after it would be dropped too.
        return url.substring(SakashoSystem.getWebBaseUrl().length()).replace(token, name).replaceAll("&_app_version=.*", "");
    }

    @Test
    public void supportSitePages() throws Exception {
        // This test needs a player, so it starts through GameCalls itself.
        GameCalls.start();
        String token = result("sakashoSupportSiteGetToken", "{}");
        // The plain token call must answer with sss_temporary_token, the same field page then
        // finds in each URL answer.
        assertTrue(token, new JSONObject(token.substring(4)).has("sss_temporary_token"));
        // Each row holds the call, its argument and the expected path with the token reduced to
        // its name. Path values are form-encoded, so "terms/of use" becomes terms%2Fof+use. The
        // query value "a b" becomes a+b, and ids [1,2] are joined as 1,2.
        String[][] pages = {
            {"sakashoSupportSiteGetInformationURL", "{}", "/information?sss_temporary_token"},
            {"sakashoSupportSiteGetInquiryURL", "{}", "/inquiries?sss_temporary_token"},
            {"sakashoSupportSiteGetOpinionURL", "{}", "/opinions/new?sss_temporary_token"},
            {"sakashoSupportSiteGetCommonTemplateURL", "{\"name\":\"terms/of use\"}",
                "/templates/terms%2Fof+use?sss_temporary_token"},
            {"sakashoSupportSiteGetRemainingForCurrencyIdsURL", "{\"ids\":[1,2]}",
                "/payment/virtual_currencies/1,2/balances?sss_temporary_token"},
            {"sakashoSupportSiteGetConstrainedPlayerDataURL", "{}", "/player_saved_data?sss_temporary_token"},
            {"sakashoSupportSiteGetConstrainedPlayerDataEditURL", "{\"label\":\"p\"}",
                "/player_saved_data/p/edit?sss_temporary_token"},
            {"sakashoSupportSiteGetOriginalTemplateURL", "{\"name\":\"ev\"}", "/original_templates/ev?sss_temporary_token"},
            {"sakashoSupportSiteGetViolationReportURL", "{\"offenderPlayerId\":5,\"offenderPlayerName\":\"a b\"}",
                "/violation_reports?offender_player_id=5&offender_player_name=a+b&sss_temporary_token"},
            {"sakashoSupportSiteGetGuildBbsThreadURL", "{}", "/bbs_guild_threads?sss_temporary_token"},
            {"sakashoSupportSiteGetInformationDetailURL", "{\"keyName\":\"n 1\"}",
                "/information/detail?unique_key=n+1&sss_temporary_token"},
        };
        // row[0] is the assertion message, so a mismatch names the call.
        for (String[] row : pages) assertEquals(row[0], row[2], page(row[0], row[1]));
        // BuildUrl is checked by parts: the path /help, the token, locale=en taken from lang, and
        // time_zone from TimeZone.getDefault, all before any locale is set below.
        String url = page("sakashoSupportSiteBuildUrl", "{\"path\":\"/help\",\"lang\":\"en\"}");
        assertTrue(url, url.startsWith("/help?") && url.contains("sss_temporary_token") && url.contains("locale=en")
                && url.contains("time_zone=" + TimeZone.getDefault().getID()));

        // Before any set call, the expected answer reports ja and JST with is_default true.
        String defaults = "200 {\"locale\":\"ja\",\"time_zone\":\"JST\",\"is_default\":true}";
        assertEquals(defaults, result("sakashoSupportSiteGetLocaleAndTimeZone", "{}"));
        String chosen = "200 {\"locale\":\"en\",\"time_zone\":\"UTC\",\"is_default\":false}";
        // A successful set answers with the same shape as the get, with is_default false.
        assertEquals(chosen, result("sakashoSupportSiteSetLocaleAndTimeZone", "{\"locale\":\"en\",\"timeZone\":\"UTC\"}"));
        // fr is refused with ILLEGAL_ARGUMENT, and the get that follows still returns en and UTC,
        // so a refused set keeps the earlier choice.
        assertEquals(ILLEGAL_ARGUMENT, result("sakashoSupportSiteSetLocaleAndTimeZone", "{\"locale\":\"fr\",\"timeZone\":\"UTC\"}"));
        assertEquals(chosen, result("sakashoSupportSiteGetLocaleAndTimeZone", "{}"));
        // InformationTop carries the chosen locale and time zone as query values ahead of the
        // token.
        assertEquals("/information/top?locale=en&time_zone=UTC&sss_temporary_token",
                page("sakashoSupportSiteGetInformationTopURL", "{}"));
    }

    /** Before a player exists only the template pages open, with the game's token instead of the player's. */
    @Test
    public void templatePageFallsBackToTheGameToken() throws Exception {
        // Only UnityHost.start runs here, not GameCalls.start; the 401 SESSION_NOT_FOUND answer
        // below is expected in this state.
        UnityHost.start();
        // page picks game_temporary_token for this answer because sss_temporary_token is absent.
        assertEquals("/templates/t?game_temporary_token", page("sakashoSupportSiteGetCommonTemplateURL", "{\"name\":\"t\"}"));
        String refused = result("sakashoSupportSiteGetOriginalTemplateURL", "{\"name\":\"t\"}");
        // The original template call is refused with status 401 and error_code SESSION_NOT_FOUND
        // in the body.
        assertTrue(refused, refused.startsWith("401 ") && refused.contains("\"error_code\":\"SESSION_NOT_FOUND\""));
    }

    @Test
    public void repeatedAchievements() throws Exception {
        GameCalls.start();
        // save is the opening part of an argument object; each row closes it with its own
        // asReceived and replace values.
        String save = "{\"keys\":[\"k\"],\"names\":[\"s 1\"],\"playerData\":\"{\\\"lv\\\":3}\",";
        // The name "s 1" becomes s+1 in the path. replace false sends PATCH and replace true sends
        // PUT, and replace itself is left out of the body. playerData becomes the object
        // player_saved_data, and asReceived becomes as_received.
        expect(new String[][] {
            {"sakashoRepeatedAchievementClaimAchievementPrizes", "{\"keys\":[\"k\"]}",
                "POST /v1/repeated_achievements {\"keys\":[\"k\"]}"},
            {"sakashoRepeatedAchievementClaimAchievementPrizesAndSave", save + "\"asReceived\":true,\"replace\":false}",
                "PATCH /v2/player/s+1/achievements {\"keys\":[\"k\"],\"player_saved_data\":{\"lv\":3},\"as_received\":true}"},
            {"sakashoRepeatedAchievementClaimAchievementPrizesAndSave", save + "\"asReceived\":false,\"replace\":true}",
                "PUT /v2/player/s+1/achievements {\"keys\":[\"k\"],\"player_saved_data\":{\"lv\":3},\"as_received\":false}"},
        });
    }

    @Test
    public void itemSet() throws Exception {
        GameCalls.start();
        // The name set/1 is encoded as set%2F1, so the slash stays inside one path segment. Both
        // display digits go into the query, 0 and 8 here, while argumentRules refuses 9.
        expect(new String[][] {
            {"sakashoItemSetGetItemSetRecord",
                "{\"itemSetName\":\"set/1\",\"itemProbabilityDisplayDigit\":0,\"groupKeyProbabilityDisplayDigit\":8}",
                "GET /v3/item_set/set%2F1/items?item_probability_display_digit=0&group_key_probability_display_digit=8"},
        });
    }

    @Test
    public void opinionsAndBbs() throws Exception {
        GameCalls.start();
        // thread holds the shared thread fields without braces. The -1 values of maxCommentBytes
        // and expireDays and readPlayerIds [-1] do not appear in the expected bodies, while the
        // other fields are sent in snake_case.
        String thread = "\"title\":\"T\",\"minCommentBytes\":1,\"maxCommentBytes\":-1,\"maxComments\":9,\"expireDays\":-1,"
                + "\"threadScore\":5,\"readPlayerIds\":[-1],\"writePlayerIds\":[1,2],";
        // Number codes map to words: sortOrder 1 gives asc and 0 gives desc, op 1 gives
        // filter_op=or, sortKey 2 gives thread_created_at, and excludeDeleted true gives 1.
        // threadOwnerId 0, excludeBlockedThreads false and replyTo 0 are left out.
        // applyOwnerBlacklist 2 is sent as true and -1 is left out. Mark and Unmark share one PUT
        // path and differ only in mark_type versus unmark_type.
        expect(new String[][] {
            {"sakashoOpinionGetOpinionCategories", "{}", "GET /v1/opinion/categories"},
            {"sakashoOpinionPostOpinion", "{\"categoryId\":3,\"message\":\"m\"}",
                "POST /v1/opinion/messages {\"message\":\"m\",\"category_id\":3}"},
            {"sakashoBbsGetThreadCommentRecord", "{\"threadId\":12,\"commentIndex\":3}", "GET /v1/bbs/threads/12/comments/3"},
            {"sakashoBbsGetThreadComments",
                "{\"threadId\":12,\"writerId\":5,\"excludeDeleted\":true,\"sortOrder\":1,\"page\":2,\"ipp\":20}",
                "GET /v1/bbs/threads/12?page=2&ipp=20&sort_order=asc&writer_id=5&exclude_deleted=1"},
            {"sakashoBbsGetThreadCommentMarks", "{\"threadId\":12,\"commentIndex\":3,\"markType\":2,\"page\":1,\"ipp\":10}",
                "GET /v1/bbs/threads/12/comments/3/marks/2?page=1&ipp=10"},
            {"sakashoBbsGetThreads", "{\"op\":1,\"threadOwnerId\":0,\"threadGroup\":\"g 1\",\"excludeBlockedThreads\":false,"
                + "\"sortKey\":2,\"sortOrder\":0,\"page\":1,\"ipp\":10}",
                "GET /v1/bbs/threads?page=1&ipp=10&filter_op=or&filter_by_thread_group=g 1&sort_by=thread_created_at&sort_order=desc"},
            {"sakashoBbsCreateThread", "{" + thread + "\"applyOwnerBlacklist\":2}",
                "POST /v1/bbs/threads {\"title\":\"T\",\"min_comment_bytes\":1,\"max_comments\":9,\"thread_score\":5,"
                + "\"write_player_ids\":[1,2],\"apply_owner_blacklist\":true}"},
            {"sakashoBbsUpdateThread", "{\"threadId\":12," + thread + "\"applyOwnerBlacklist\":-1}",
                "PUT /v1/bbs/threads/12 {\"title\":\"T\",\"min_comment_bytes\":1,\"max_comments\":9,\"thread_score\":5,"
                + "\"write_player_ids\":[1,2]}"},
            {"sakashoBbsCreateThreadComment", "{\"threadId\":12,\"content\":\"c\",\"replyTo\":0,\"sage\":false}",
                "POST /v1/bbs/threads/12 {\"content\":\"c\",\"sage\":false}"},
            {"sakashoBbsUpdateThreadComment", "{\"threadId\":12,\"commentIndex\":3,\"nickname\":\"n\",\"replyTo\":2,\"sage\":true}",
                "PUT /v1/bbs/threads/12/comments/3 {\"nickname\":\"n\",\"reply_to\":2,\"sage\":true}"},
            {"sakashoBbsMarkThreadComment", "{\"threadId\":12,\"commentIndex\":3,\"markType\":1}",
                "PUT /v1/bbs/threads/12/comments/3/marks {\"mark_type\":1}"},
            {"sakashoBbsUnmarkThreadComment", "{\"threadId\":12,\"commentIndex\":3,\"markType\":1}",
                "PUT /v1/bbs/threads/12/comments/3/marks {\"unmark_type\":1}"},
            {"sakashoBbsDeleteThreadComment", "{\"threadId\":12,\"commentIndex\":3}", "DELETE /v1/bbs/threads/12/comments/3"},
            {"sakashoBbsDeleteThread", "{\"threadId\":12}", "DELETE /v1/bbs/threads/12"},
        });
    }

    @Test
    public void gameServerLinkageAndNormalLot() throws Exception {
        GameCalls.start();
        // GetLinkagePlayerToken takes an empty object and sends a POST with no body. The lot call
        // puts productId 7 in the path and quantity in the query.
        expect(new String[][] {
            {"sakashoGameServerLinkageGetLinkagePlayerToken", "{}", "POST /v1/game_server_linkage/player_token"},
            {"sakashoNormalLotProductGetNormalLotItems", "{\"productId\":7,\"quantity\":10}",
                "GET /v1/normal_lot_product/normal_lot_items/7?quantity=10"},
        });
    }

    @Test
    public void playerCounters() throws Exception {
        GameCalls.start();
        // countDelta may be negative, -2 here. Both multi calls use PUT and rename their lists:
        // criteria becomes target_counters, and playerCounterInfo becomes counter_update_info,
        // with each element's keys in snake_case.
        expect(new String[][] {
            {"sakashoPlayerCounterGetPlayerCounterMasters", "{\"page\":1,\"ipp\":10,\"label\":3}",
                "GET /v1/player_counter/masters?page=1&ipp=10&label=3"},
            {"sakashoPlayerCounterGetPlayerCounters", "{\"playerCounterMasterName\":\"wins\",\"playerIds\":[1,2]}",
                "GET /v1/player_counter/masters/wins?player_ids=1,2"},
            {"sakashoPlayerCounterUpdatePlayerCounter", "{\"playerCounterMasterName\":\"wins\",\"playerId\":1,\"countDelta\":-2}",
                "PUT /v1/player_counter/masters/wins {\"player_id\":1,\"count_delta\":-2}"},
            {"sakashoPlayerCounterGetPlayersCounters", "{\"criteria\":[{\"playerId\":1,\"playerCounterMasterNames\":[\"w\",\"l\"]}]}",
                "PUT /v1/player_counter/multi_get {\"target_counters\":[{\"player_id\":1,\"player_counter_master_names\":[\"w\",\"l\"]}]}"},
            {"sakashoPlayerCounterUpdatePlayerCounters",
                "{\"playerCounterInfo\":[{\"playerId\":2,\"playerCounterMasterName\":\"l\",\"countDelta\":3}]}",
                "PUT /v1/player_counter/multi_update {\"counter_update_info\":[{\"player_id\":2,"
                + "\"player_counter_master_name\":\"l\",\"count_delta\":3}]}"},
        });
    }

    @Test
    public void masterGroupsAndBlacklist() throws Exception {
        GameCalls.start();
        // Master group names are form-encoded and joined, so ["a b","c"] becomes a+b,c.
        // RemoveFromBlacklist goes out as a PUT to a remove path with the ids in the body, not as
        // DELETE.
        expect(new String[][] {
            {"sakashoMasterGroupGetMasterGroups", "{}", "GET /v1/master_groups"},
            {"sakashoMasterGroupGetMasterGroupRecords", "{\"masterGroupNames\":[\"a b\",\"c\"]}", "GET /v1/master_groups/a+b,c"},
            {"sakashoPlayerBlacklistGetBlacklist", "{\"page\":1,\"ipp\":20}", "GET /v1/player_blacklist?page=1&ipp=20"},
            {"sakashoPlayerBlacklistIsBlacklisted", "{\"playerId\":7}", "GET /v1/player_blacklist/7"},
            {"sakashoPlayerBlacklistIsOnBlacklistOf", "{\"playerId\":7}", "GET /v1/player_blacklist/blacklist/7/blacklisted"},
            {"sakashoPlayerBlacklistAddToBlacklist", "{\"playerIds\":[7,8]}", "POST /v1/player_blacklist {\"player_ids\":[7,8]}"},
            {"sakashoPlayerBlacklistRemoveFromBlacklist", "{\"playerIds\":[7]}", "PUT /v1/player_blacklist/remove {\"player_ids\":[7]}"},
        });
    }

    @Test
    public void guildsFirstPart() throws Exception {
        GameCalls.start();
        // guild is the opening part of an object. CreateGuild closes it, and UpdateGuild first
        // adds isRecruiting, so both bodies share the same four fields.
        String guild = "{\"name\":\"K\",\"description\":\"d\",\"policyId\":1,\"autoAccept\":true";
        // Accept and reject read player_id, while DeleteGuildMember reads playerId. Each id
        // becomes a path segment, followed by acceptance, rejection or nothing.
        expect(new String[][] {
            {"sakashoGuildGetGuildRecord", "{\"guildId\":42}", "GET /v1/guild/42"},
            {"sakashoGuildSendGuildRequest", "{\"guild_id\":42}", "POST /v1/guild/request/42"},
            {"sakashoGuildDeleteGuildRequest", "{}", "DELETE /v1/guild/request"},
            {"sakashoGuildCreateGuild", guild + "}",
                "POST /v1/guild {\"name\":\"K\",\"description\":\"d\",\"policy_id\":1,\"auto_accept\":true}"},
            {"sakashoGuildClaimGuildPoint", "{}", "POST /v1/guild/claim_point"},
            {"sakashoGuildGetMyGuildStatus", "{}", "GET /v1/guild/me/status"},
            {"sakashoGuildGetGuildPolicyRecords", "{}", "GET /v1/guild/policies"},
            {"sakashoGuildGetGuildMembers", "{\"guildId\":42}", "GET /v1/guild/42/members"},
            {"sakashoGuildDonateGuildPoint", "{\"point\":100}", "POST /v1/guild/donate_point {\"point\":100}"},
            {"sakashoGuildLeaveGuild", "{}", "POST /v1/guild/leave"},
            {"sakashoGuildSetDenyGuildMasterFlag", "{\"denyFlag\":true}",
                "POST /v1/guild/deny_guild_master_flag {\"deny_flag\":true}"},
            {"sakashoGuildAcceptGuildRequest", "{\"player_id\":5}", "POST /v1/guild/request/5/acceptance"},
            {"sakashoGuildRejectGuildRequest", "{\"player_id\":6}", "POST /v1/guild/request/6/rejection"},
            {"sakashoGuildDeleteGuildMember", "{\"playerId\":5}", "DELETE /v1/guild/member/5"},
            {"sakashoGuildArrangeGuildMemberOrder", "{\"memberPlayerIds\":[3,1],\"index\":0}",
                "PUT /v1/guild/member/order {\"member_player_ids\":[3,1],\"index\":0}"},
            {"sakashoGuildUpdateGuild", guild + ",\"isRecruiting\":false}",
                "PUT /v1/guild {\"name\":\"K\",\"description\":\"d\",\"policy_id\":1,\"auto_accept\":true,\"is_recruiting\":false}"},
        });
    }

    /** What is refused before anything is sent. */
    @Test
    public void argumentRules() throws Exception {
        GameCalls.start();
        // Refused values here include display digit 9, offenderPlayerId 0, threadId -1, sortOrder
        // 2, missing comment content, an empty guild name, missing lists and empty id lists. The
        // blacklist row builds 1001 ids with nCopies; ArrayList.toString writes them as [1, 1,
        // ...], which is valid JSON, and that count is refused. A missing display digit gives
        // INVALID_JSON rather than ILLEGAL_ARGUMENT.
        expect(new String[][] {
            {"sakashoItemSetGetItemSetRecord",
                "{\"itemSetName\":\"s\",\"itemProbabilityDisplayDigit\":9,\"groupKeyProbabilityDisplayDigit\":0}", ILLEGAL_ARGUMENT},
            {"sakashoItemSetGetItemSetRecord", "{\"itemSetName\":\"s\"}", INVALID_JSON},
            {"sakashoSupportSiteGetViolationReportURL", "{\"offenderPlayerId\":0}", ILLEGAL_ARGUMENT},
            {"sakashoBbsDeleteThread", "{\"threadId\":-1}", ILLEGAL_ARGUMENT},
            {"sakashoBbsGetThreadComments",
                "{\"threadId\":1,\"writerId\":0,\"excludeDeleted\":false,\"sortOrder\":2,\"page\":1,\"ipp\":1}", ILLEGAL_ARGUMENT},
            {"sakashoBbsCreateThreadComment", "{\"threadId\":12,\"replyTo\":0,\"sage\":false}", ILLEGAL_ARGUMENT},
            {"sakashoPlayerCounterGetPlayersCounters", "{\"criteria\":[{\"playerId\":1}]}", ILLEGAL_ARGUMENT},
            {"sakashoPlayerCounterUpdatePlayerCounters", "{\"playerCounterInfo\":[]}", ILLEGAL_ARGUMENT},
            {"sakashoMasterGroupGetMasterGroupRecords", "{}", ILLEGAL_ARGUMENT},
            {"sakashoPlayerBlacklistAddToBlacklist", "{\"playerIds\":[]}", ILLEGAL_ARGUMENT},
            {"sakashoPlayerBlacklistRemoveFromBlacklist", "{\"playerIds\":" + new java.util.ArrayList<Integer>(
                java.util.Collections.nCopies(1001, 1)) + "}", ILLEGAL_ARGUMENT},
            {"sakashoGuildCreateGuild", "{\"name\":\"\",\"description\":\"d\",\"policyId\":1,\"autoAccept\":true}", ILLEGAL_ARGUMENT},
            {"sakashoGuildArrangeGuildMemberOrder", "{\"index\":0}", ILLEGAL_ARGUMENT},
        });
    }
}
