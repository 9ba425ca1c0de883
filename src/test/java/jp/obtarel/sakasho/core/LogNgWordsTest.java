package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.GameCalls.ILLEGAL_ARGUMENT;
import static jp.obtarel.sakasho.core.GameCalls.expect;
import static jp.obtarel.sakasho.core.GameCalls.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Client logs, the common template, inquiries, NG words, birthday and achievements, from Unity's call to the server
 * (or the local NG-word engine) and back. The server's log settings: verbosity 2; labels error 1, info 2, debug 3,
 * always 100.
 */
@RunWith(RobolectricTestRunner.class)
public class LogNgWordsTest {

    /**
     * Result of client-side validation whenever the morph engine is not running, both before
     * initialization and after finishing.
     */
    private static final String NOT_INITIALIZED = "409 {\"error_code\":\"MORPH_ENGINE_NOT_INITIALIZED\"}";

    /**
     * The SDK is finished after every test; the next test starts it again through GameCalls.start.
     */
    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    /**
     * Builds one logData entry whose jsonData is the JSON text as an escaped string, e.g.
     * log("info", "{\"a\":1}") gives {"label":"info","jsonData":"{\"a\":1}"}. Only quotes are
     * escaped, so json must not contain backslashes.
     */
    private static String log(String label, String json) {
        return "{\"label\":\"" + label + "\",\"jsonData\":\"" + json.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void logs() throws Exception {
        GameCalls.start();
        // The new endpoint sends the passing entries as a batch, with each jsonData parsed into a
        // json_data object and the debug entry dropped. With the old endpoint, the expected
        // request carries only the error entry.
        expect(new String[][] {
            {"sakashoLogSendLogInternal", "{\"logData\":[" + log("info", "{\"a\":1}") + "," + log("debug", "{\"b\":2}") + ","
                    + log("always", "{\"c\":3}") + "],\"useNewEndpoint\":true}",
                "POST /v1/log/multi {\"logs\":[{\"label\":\"info\",\"json_data\":{\"a\":1}},{\"label\":\"always\",\"json_data\":{\"c\":3}}]}"},
            {"sakashoLogSendLogInternal", "{\"logData\":[" + log("debug", "{}") + "," + log("error", "{\"e\":1}") + ","
                    + log("info", "{}") + "],\"useNewEndpoint\":false}",
                "POST /v1/log {\"label\":\"error\",\"json_data\":{\"e\":1}}"},
        });
        // The Hadoop echo also carries device_data, so it is read field by field rather than
        // through GameCalls.sent, and the device data is compared with
        // SakashoSystem.getDeviceData().
        String hadoop = result("sakashoHadoopLogSendLogToHadoop", "{\"logData\":[{\"eventId\":\"ev\",\"jsonData\":\"{\\\"x\\\":1}\"}]}");
        JSONObject sent = new JSONObject(hadoop.substring(4));
        assertEquals("POST /v1/hadoop_log/multi [{\"event_id\":\"ev\",\"json_data\":{\"x\":1}}] " + SakashoSystem.getDeviceData(),
                sent.getString("method") + " " + sent.getString("path") + " " + sent.getJSONObject("body").get("logs") + " "
                + sent.getJSONObject("body").get("device_data"));
    }

    /** Entries the settings do not let pass are not sent; an unknown label, too many entries or a bad event id refuse all. */
    @Test
    public void logRules() throws Exception {
        GameCalls.start();
        String eleven = "";
        // Builds eleven info entries separated by commas; the expected EXCEEDED_MAX_LOGS shows
        // this count is over the limit.
        for (int i = 0; i < 11; i++) eleven += (i > 0 ? "," : "") + log("info", "{}");
        // An unknown label refuses the whole call, including any entries that would have passed.
        assertEquals("400 {\"error_code\":\"LABEL_NOT_FOUND\"}",
                result("sakashoLogSendLogInternal", "{\"logData\":[" + log("nope", "{}") + "],\"useNewEndpoint\":true}"));
        expect(new String[][] {
            {"sakashoLogSendLogInternal", "{\"logData\":[" + eleven + "],\"useNewEndpoint\":true}",
                "400 {\"error_code\":\"EXCEEDED_MAX_LOGS\"}"},
            {"sakashoHadoopLogSendLogToHadoop", "{\"logData\":[{\"eventId\":\"_ev\",\"jsonData\":\"{}\"}]}",
                "400 {\"error_code\":\"INVALID_EVENT_ID\"}"},
            {"sakashoHadoopLogSendLogToHadoop", "{\"logData\":[{\"eventId\":\"ev\",\"jsonData\":\"x\"}]}",
                "400 {\"error_code\":\"INVALID_JSON_DATA\"}"},
        });
        // When the only entry is filtered out, the call still succeeds and the result is an empty
        // body.
        assertEquals("200 ", result("sakashoLogSendLogInternal", "{\"logData\":[" + log("debug", "{}") + "],\"useNewEndpoint\":true}"));
    }

    @Test
    public void commonTemplate() throws Exception {
        GameCalls.start();
        // The template name is URL-encoded into the path: "/" becomes %2F and the space becomes +.
        expect(new String[][] {
            {"sakashoCommonTemplateGetCommonTemplate", "{\"name\":\"terms/of use\"}", "GET /v1/template/terms%2Fof+use/rendered"},
        });
    }

    @Test
    public void inquiries() throws Exception {
        GameCalls.start();
        // uid moves into the path. The state value is sent as flag, and delete is also a PUT that
        // sets flag 2. A query value appears as the server decoded it, so "q x" keeps its space.
        expect(new String[][] {
            {"sakashoInquiryGetInquiryResponses", "{\"page\":1,\"ipp\":10}", "GET /v1/inquiry?page=1&ipp=10"},
            {"sakashoInquiryGetInquiryResponse", "{\"uid\":3}", "GET /v1/inquiry/3"},
            {"sakashoInquirySetInquiryResponseStatus", "{\"uid\":3,\"state\":1}", "PUT /v1/inquiry/3 {\"flag\":1}"},
            {"sakashoInquiryDeleteInquiryResponse", "{\"uid\":3}", "PUT /v1/inquiry/3 {\"flag\":2}"},
            {"sakashoInquirySendInquiry", "{\"subject\":\"s\",\"body\":\"b\",\"inReplyToUid\":3}",
                "POST /v1/inquiry {\"uid\":3,\"subject\":\"s\",\"body\":\"b\"}"},
            {"sakashoInquiryGetInquiryResponsesNumber", "{\"searchQuery\":\"q x\"}", "GET /v1/inquiry/num_replies?search_query=q x"},
        });
    }

    @Test
    public void ngWords() throws Exception {
        GameCalls.start();
        expect(new String[][] {
            {"sakashoNgWordsGetNgWords", "{}", "GET /v1/ng_words"},
            {"sakashoNgWordsValidate", "{\"targets\":{\"name\":\"bob\"}}", "POST /v1/ng_word_validation {\"targets\":{\"name\":\"bob\"}}"},
            {"sakashoNgWordsValidateAtClientSide", "{\"text\":\"hello\"}", NOT_INITIALIZED},
        });
        // The temporary directory serves as the system dictionary. A missing path under it fails
        // with "Cannot read", while the directory itself initializes.
        File dic = Files.createTempDirectory("dic").toFile();
        // Closes the init argument with an ngWords field: a JSON string holding ng_words ["bad"]
        // and ng_tokens ["evil"].
        String rules = ",\"ngWords\":\"{\\\"ng_words\\\":[\\\"bad\\\"],\\\"ng_tokens\\\":[\\\"evil\\\"]}\"}";
        assertEquals("602 {\"error_code\":\"ILLEGAL_ARGUMENT\",\"error_detail\":{\"message\":\"systemDic: Cannot read\"}}",
                result("sakashoNgWordsInitializeMorphEngine", "{\"systemDicPath\":\"" + dic + "/missing\"" + rules));
        // A failed initialization leaves the engine uninitialized.
        assertEquals("200 {\"is_initialized\":false}", result("sakashoNgWordsGetMorphEngineStatus", "{}"));
        assertEquals("200 ", result("sakashoNgWordsInitializeMorphEngine", "{\"systemDicPath\":\"" + dic + "\"" + rules));
        assertEquals("200 {\"is_initialized\":true}", result("sakashoNgWordsGetMorphEngineStatus", "{}"));
        // "BAD" is refused by the ng word "bad", and "evil" by the ng token on the next line.
        assertEquals("406 {\"error_code\":\"INCLUDED_NG_WORDS\"}", result("sakashoNgWordsValidateAtClientSide", "{\"text\":\"a BAD one\"}"));
        assertEquals("406 {\"error_code\":\"INCLUDED_NG_WORDS\"}", result("sakashoNgWordsValidateAtClientSide", "{\"text\":\"evil\"}"));
        assertEquals("200 ", result("sakashoNgWordsValidateAtClientSide", "{\"text\":\"fine words\"}"));
        assertEquals("200 ", result("sakashoNgWordsFinishMorphEngine", "{}"));
        assertEquals(NOT_INITIALIZED, result("sakashoNgWordsValidateAtClientSide", "{\"text\":\"fine words\"}"));
    }

    @Test
    public void birthday() throws Exception {
        GameCalls.start();
        // Month 13 is refused locally, and expect checks that no request reached the server. Age
        // matching joins the player ids into the path with commas.
        expect(new String[][] {
            {"sakashoBirthdaySetBirthday", "{\"year\":2000,\"month\":4}", "POST /v1/birthday {\"year\":2000,\"month\":4}"},
            {"sakashoBirthdaySetBirthday", "{\"year\":2000,\"month\":13}", ILLEGAL_ARGUMENT},
            {"sakashoBirthdayGetAgeZone", "{}", "GET /v1/birthday/age_zone"},
            {"sakashoBirthdayJudgeAgeMatching", "{\"player_ids\":[2,3]}", "GET /v1/birthday/age_matching/2,3"},
        });
    }

    @Test
    public void achievements() throws Exception {
        GameCalls.start();
        // Shared prefix of the save arguments; each row completes it with asReceived and replace.
        String save = "{\"keys\":[\"k\"],\"names\":[\"s 1\"],\"playerData\":\"{\\\"lv\\\":3}\",";
        // replace true sends PUT and false sends PATCH. The name "s 1" becomes s+1 in the path,
        // playerData is parsed into player_saved_data, and an empty key list is refused locally.
        expect(new String[][] {
            {"sakashoAchievementGetAchievementRecords", "{\"keys\":[\"k\",\"k 2\"]}", "GET /v1/achievements/k,k+2"},
            {"sakashoAchievementClaimAchievementPrizes", "{\"keys\":[\"k\"]}", "POST /v1/achievements {\"keys\":[\"k\"]}"},
            {"sakashoAchievementClaimAchievementPrizesAndSave", save + "\"asReceived\":true,\"replace\":true}",
                "PUT /v1/player/s+1/achievements?dont_delete=true {\"keys\":[\"k\"],\"player_saved_data\":{\"lv\":3},\"as_received\":true}"},
            {"sakashoAchievementClaimAchievementPrizesAndSave", save + "\"asReceived\":false,\"replace\":false}",
                "PATCH /v1/player/s+1/achievements?dont_delete=true {\"keys\":[\"k\"],\"player_saved_data\":{\"lv\":3},\"as_received\":false}"},
            {"sakashoAchievementClaimAchievementPrizes", "{\"keys\":[]}", ILLEGAL_ARGUMENT},
            {"sakashoRepeatedAchievementGetAchievementRecords", "{\"keys\":[\"r\"]}", "GET /v1/repeated_achievements/r"},
        });
    }
}
