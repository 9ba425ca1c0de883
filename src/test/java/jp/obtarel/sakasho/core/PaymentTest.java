package jp.obtarel.sakasho.core;

import static com.unity3d.player.UnityHost.call;
import static com.unity3d.player.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * Payment and Play billing (issue "Payment and Play billing"): each job from Unity's call to the server, the Play
 * billing stand-in and back. The game's Play public key is this test's own; Play knows product_1 and product_2 of
 * the server's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Prefix of a purchase argument in currency 2, the Play currency, with quantity 1; callers
     * append the product id and the closing brace, e.g. PLAY + "1}".
     */
    private static final String PLAY = "{\"currencyId\":2,\"quantity\":1,\"productId\":";
    /**
     * Left without a closing brace so that startsWith matches whatever error_detail follows the
     * code.
     */
    private static final String STORE_ERROR = "511 {\"error_code\":\"STORE_SERVER_ERROR\"";

    private GameServer server;
    private KeyPair key;
    /**
     * Controller of the last activity the SDK started; cleared by send and set by device.
     */
    private ActivityController<? extends Activity> purchasing;

    @Before
    public void setUp() throws Exception {
        UnityHost.start();
        server = GameServer.start();
        key = rsaKeyPair();
        // The key goes in as Base64 of its X.509 encoding. It is set before the player is made,
        // and later tests make the player again after changing this setting.
        server.settings.put("android_game_base64_encoded_public_key", Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
        // Prices are in micros: 120000000 micros are 120 JPY.
        UnityHost.billing.addSku("inapp", "product_1", "¥120", 120000000L, "JPY", "Gems", "120 gems");
        UnityHost.billing.addSku("inapp", "product_2", "¥240", 240000000L, "JPY", "More gems", "250 gems");
        // The player is made on callback id 1, so each test uses ids from 2 upward.
        assertTrue(result("sakashoUserTokenCreatePlayer", 1, "{}").startsWith("200 "));
    }

    @After
    public void tearDown() throws Exception {
        call("sakashoSystemFinish");
    }

    /**
     * Each call yields an unrelated pair. Signing with a second pair is how the signature test
     * produces purchases that do not match the installed key.
     */
    private static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        return rsa.generateKeyPair();
    }

    /** Calls a bridge method and waits for what Unity gets ("status json"), while the device starts the activities the SDK starts. */
    private String result(String method, int callbackId, String json) throws Exception {
        send(method, callbackId, json);
        return await(callbackId);
    }

    /** Calls a bridge method; its answers are the messages Unity gets from now on. */
    private void send(String method, int callbackId, String json) throws Exception {
        // Only messages after this mark count as answers, so a result from an earlier call with
        // the same id is never picked up.
        sent = UnityPlayer.sentMessages().size();
        // Cleared so that purchaseScreen waits for the activity this call starts, not one left
        // over from an earlier call.
        purchasing = null;
        call(method, callbackId, json);
    }

    private int sent;

    /**
     * Polls for at most 30 s, idling 20 ms per round. It returns the first answer for the id, or
     * null on timeout.
     */
    private String await(int callbackId) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; idle(20)) {
            device();
            List<String> answers = answers(callbackId);
            if (!answers.isEmpty()) return answers.get(0);
        }
        return null;
    }

    private List<String> answers(int callbackId) {
        // Unity messages look like "SakashoPlatform.OnResult: <id> <status json>"; the prefix is
        // stripped off. Returning all matches lets a test see a callback that was answered twice.
        String prefix = "SakashoPlatform.OnResult: " + callbackId + " ";
        List<String> all = UnityPlayer.sentMessages(), answers = new ArrayList<String>();
        for (String m : all.subList(sent, all.size())) if (m.startsWith(prefix)) answers.add(m.substring(prefix.length()));
        return answers;
    }

    /** The device: starts the purchasing activity the SDK asked for. */
    private void device() throws Exception {
        // Takes the next activity the application was asked to start; intents without a component
        // are ignored.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // Loads the activity class named in the intent and drives it to resumed with setup(),
            // passing the SDK's intent so its extras reach the activity.
            purchasing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
    }

    /** Waits until the purchasing activity opened Play's purchase screen; returns that request. */
    private ShadowActivity.IntentSenderRequest purchaseScreen() throws Exception {
        // Up to 1500 rounds of 20 ms, about 30 s, until the purchasing activity has issued an
        // intent-sender request, which is the launch of Play's purchase screen.
        for (int i = 0; i < 1500 && (purchasing == null || shadowOf(purchasing.get()).getLastIntentSenderRequest() == null); i++) {
            device();
            idle(20);
        }
        return shadowOf(purchasing.get()).getLastIntentSenderRequest();
    }

    /** The user pays on Play's purchase screen: its result goes back to the purchasing activity. */
    private void pay() throws Exception {
        ShadowActivity.IntentSenderRequest screen = purchaseScreen();
        Intent paid = shadowOf(((RoboIntentSender) screen.intentSender).getPendingIntent()).getSavedIntent();
        // Delivers that data as Play would: same request code and RESULT_OK, invoked reflectively
        // on the live activity.
        purchasing.get().getClass().getMethod("onActivityResult", int.class, int.class, Intent.class)
                .invoke(purchasing.get(), screen.requestCode, Activity.RESULT_OK, paid);
    }

    private static JSONObject json(String result) throws Exception {
        // Drops the status before the first space, e.g. "200 {...}" gives the JSON object.
        return new JSONObject(result.split(" ", 2)[1]);
    }

    /** The echo of a request as Unity got it: "METHOD path query body". */
    private static String echo(String result) throws Exception {
        JSONObject answer = json(result);
        JSONObject query = answer.getJSONObject("query");
        // _reqid differs on every request, so it is removed to keep expected strings stable.
        query.remove("_reqid");
        // opt gives null when there is no body, which is why bodiless requests end in " null".
        return answer.getString("method") + " " + answer.getString("path") + " " + query + " " + answer.opt("body");
    }

    /** The requests the server got, as "METHOD path body". */
    private List<String> received() {
        List<String> all = new ArrayList<String>();
        // Bodiless requests also end in " null" here.
        for (JSONObject r : server.received()) all.add(r.optString("method") + " " + r.optString("path") + " " + r.opt("body"));
        return all;
    }

    private static List<String> ownedOnPlay() {
        return UnityHost.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void productsOfThePlayCurrencyCarryPlayDetailsAndOthersComeAsTheServerSends() throws Exception {
        // For the Play currency, each product is merged with Play's details. The integer price is
        // derived from micros: 240000000 / 1000000 = 240.
        JSONObject answer = json(result("sakashoPaymentGetProducts", 2, "{\"currencyId\":2,\"productType\":0,\"page\":1,\"ipp\":3}"));
        assertEquals("3", answer.getJSONObject("query").getString("currency_id"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(2, products.length());
        JSONObject second = products.getJSONObject(1);
        assertEquals("product_2 More gems 250 gems 240 ¥240 JPY 240000000", second.getString("platform_product_id") + " "
                + second.getString("name") + " " + second.getString("description") + " " + second.getInt("price") + " "
                + second.getString("formatted_price") + " " + second.getString("currency_code") + " " + second.getLong("price_amount_micros"));

        // Every query value is echoed as a string. masterGroupName keeps its space in the decoded
        // query.
        assertEquals("GET /v2/payment/products {\"page\":\"2\",\"ipp\":\"5\",\"currency_id\":\"100\",\"label\":\"1\",\"type\":\"3\","
                + "\"master_group_name\":\"g 1\",\"with_item_set_detail\":\"true\"} null", echo(result("sakashoPaymentGetProductsWithItemSetDetail", 3,
                "{\"currencyId\":100,\"label\":1,\"productType\":3,\"masterGroupName\":\"g 1\",\"page\":2,\"ipp\":5}")));
    }

    @Test
    public void purchasesWithVirtualCurrencyReachTheServerAndAPlayPurchaseEndsCancelledWhileNothingIsPaid() throws Exception {
        // A virtual currency purchase goes straight to the server, with the currency id as
        // client_virtual_currency_id, and never involves Play.
        assertEquals("POST /v2/virtual_currency {} {\"product_id\":7,\"quantity\":2,\"client_virtual_currency_id\":100}",
                echo(result("sakashoPaymentPurchase", 2, "{\"productId\":7,\"quantity\":2,\"currencyId\":100}")));

        // No grant and no pay step: the transaction is opened with Play's price, nothing is paid,
        // and the last request closes it with action 0.
        assertEquals("1002 {\"error_code\":\"PURCHASING_CANCELLED\"}", result("sakashoPaymentPurchase", 3, PLAY + "1}"));
        assertTrue(received().contains("POST /v2/payment/transaction {\"product_id\":1,\"quantity\":1,\"price\":120,"
                + "\"price_amount_micros\":120000000,\"currency_code\":\"JPY\"}"));
        assertTrue(received().get(received().size() - 1).matches("PUT /v2/payment/transaction/tx-\\S+ \\{\"action\":0\\}"));

        // Save names are joined into the path with a comma, "b c" becomes b+c, and replace true
        // puts dont_delete=true in the query.
        assertEquals("POST /v2/virtual_currency/a,b+c {\"dont_delete\":\"true\"} {\"product_id\":7,\"quantity\":1,"
                + "\"client_virtual_currency_id\":100,\"player_saved_data\":{\"x\":1}}", echo(result("sakashoPaymentPurchaseAndSave", 5,
                "{\"productId\":7,\"quantity\":1,\"currencyId\":100,\"names\":[\"a\",\"b c\"],\"playerData\":\"{\\\"x\\\":1}\",\"replace\":true}")));
    }

    @Test
    public void balancesBoughtCountsAndHistoryAreRead() throws Exception {
        // Id lists are joined with commas into the path.
        assertEquals("GET /v2/virtual_currency/balances/100,101 {} null", echo(result("sakashoPaymentGetRemainingForCurrencyIds", 2, "{\"ids\":[100,101]}")));
        assertEquals("GET /v2/payment/products_bought_quantity_by_group/1,2 {} null",
                echo(result("sakashoPaymentGetGroupedProductBoughtCount", 3, "{\"groupKeys\":[1,2]}")));
        assertEquals("GET /v2/payment {\"cursor\":\"a b\"} null", echo(result("sakashoPaymentGetPayments", 4, "{\"cursor\":\"a b\"}")));
    }

    @Test
    public void lotBoxesStepUpLotsAndNormalLotsAreReadAndBought() throws Exception {
        assertEquals("GET /v1/payment/lot_products/3/box_master {\"round\":\"2\"} null", echo(result("sakashoPaymentGetLotBoxMaster", 2, "{\"id\":3,\"round\":2}")));
        assertEquals("GET /v1/payment/lot_products/3/player_box {} null", echo(result("sakashoPaymentGetLotBoxForPlayer", 3, "{\"id\":3}")));
        assertEquals("PUT /v1/payment/lot_products/3/player_box/upgrade {} null", echo(result("sakashoPaymentUpgradeLotBoxForPlayer", 4, "{\"id\":3}")));
        assertEquals("GET /v1/step_up_lot {} null", echo(result("sakashoStepUpLotGetStepUpLotRecords", 5, "{}")));
        assertEquals("GET /v3/step_up_lot/k%2F1/detail {\"item_probability_display_digit\":\"2\",\"group_key_probability_display_digit\":\"8\"} null",
                echo(result("sakashoStepUpLotGetStepUpLotDetail", 6, "{\"key\":\"k/1\",\"itemProbabilityDisplayDigit\":2,\"groupKeyProbabilityDisplayDigit\":8}")));
        assertEquals("PUT /v1/step_up_lot/k1/h+1 {} null", echo(result("sakashoStepUpLotPurchase", 7, "{\"key\":\"k1\",\"hash\":\"h 1\"}")));
        assertEquals("GET /v1/normal_lot_product/normal_lot_items/5 {\"quantity\":\"10\"} null",
                echo(result("sakashoNormalLotProductGetNormalLotItems", 8, "{\"productId\":5,\"quantity\":10}")));
    }

    @Test
    public void recoveryWithNothingPendingAsksTheServerAndFindsNothing() throws Exception {
        assertEquals("200 {\"aborted_transaction_exists\":false,\"recoverable_products\":[]}", result("sakashoPaymentGetPurchasingStatus", 2, "{}"));
        assertEquals("200 {\"success\":[],\"error\":[]}", result("sakashoPaymentRecover", 3, "{}"));
        // The server's product list was queried twice: first with currency_id 99 and no label,
        // then with 98 and label 1.
        assertEquals(List.of("99 null", "98 1"), productQueries());
    }

    private List<String> productQueries() {
        List<String> all = new ArrayList<String>();
        for (JSONObject r : server.received()) {
            if (r.optString("path").equals("/v2/payment/products")) {
                JSONObject q = r.optJSONObject("query");
                // A query without a label is recorded as "null", matching the expected strings.
                all.add(q.optString("currency_id") + " " + q.optString("label", "null"));
            }
        }
        return all;
    }

    @Test
    public void platformPaymentReadsProductsBuysRecoversAndReadsHistoriesCountsAndSubscriptions() throws Exception {
        JSONArray products = json(result("sakashoPlatformPaymentGetProducts", 2, "{}")).getJSONArray("platform_products");
        assertEquals(2, products.length());
        assertEquals("¥240 JPY", products.getJSONObject(1).getString("formatted_price") + " " + products.getJSONObject(1).getString("currency_code"));
        // Nothing was granted, so the Play purchase ends cancelled. On the next line, recovery
        // finds nothing to recover.
        assertEquals("1002 {\"error_code\":\"PURCHASING_CANCELLED\"}", result("sakashoPlatformPaymentPurchase", 3, "{\"sku\":\"product_1\"}"));
        assertEquals("200 {\"recovered_inventories\":[],\"exist_uncompleted_transactions\":false}", result("sakashoPlatformPaymentRecover", 4, "{}"));
        assertEquals("GET /v1/platform_payment/payment_histories {\"year\":\"2024\",\"month\":\"5\"} null",
                echo(result("sakashoPlatformPaymentGetPaymentHistories", 5, "{\"year\":2024,\"month\":5}")));
        assertEquals("GET /v1/platform_payment/purchased_count/gem+100 {} null",
                echo(result("sakashoPlatformPaymentGetPurchaseCount", 6, "{\"platform_product_unique_key\":\"gem 100\"}")));
        // An empty argument string is accepted, and the call is a bodiless POST.
        assertEquals("POST /v1/platform_payment/google/subscription_statuses {} null", echo(result("sakashoPlatformPaymentGetSubscriptionStatuses", 7, "")));
    }

    @Test
    public void paymentTransactionCallsAreUnsupported() throws Exception {
        // Each of the four transaction calls gets this answer.
        String unsupported = "604 {\"error_code\":\"UNSUPPORTED_API_CALLED\"}";
        assertEquals(unsupported, result("sakashoPaymentTransactionOpenTransaction", 2, "{\"productId\":1,\"quantity\":1,\"price\":100}"));
        assertEquals(unsupported, result("sakashoPaymentTransactionCloseTransaction", 3, "{\"transactionId\":\"t\",\"price\":100}"));
        assertEquals(unsupported, result("sakashoPaymentTransactionCancelTransaction", 4, "{\"transactionId\":\"t\"}"));
        assertEquals(unsupported, result("sakashoPaymentTransactionGetUnclosedTransactions", 5, "{}"));
    }

    @Test
    public void paidPurchasesWithAGoodSignatureAreSentToTheServerAndConsumed() throws Exception {
        // The grant is signed with the private half of the key installed in settings, so the
        // signature check passes.
        UnityHost.billing.grant("product_1", key.getPrivate());
        send("sakashoPaymentPurchase", 2, PLAY + "1}");
        pay();
        // Unity gets the echo of the request that closed the transaction.
        JSONObject closed = json(await(2));
        assertTrue(closed.getString("path").startsWith("/v2/payment/transaction/tx-"));
        JSONObject iab = closed.getJSONObject("body").getJSONObject("iab");
        // The payload is "product:transaction:price:micros:currency", e.g.
        // 1:tx-…:120:120000000:JPY.
        assertTrue(new JSONObject(iab.getString("receipt")).getString("developerPayload").matches("1:tx-\\S+:120:120000000:JPY"));
        assertEquals("120 JPY", iab.getInt("platform_price") + " " + iab.getString("platform_currency_code"));

        UnityHost.billing.grant("product_2", key.getPrivate());
        send("sakashoPlatformPaymentPurchase", 3, "{\"sku\":\"product_2\"}");
        pay();
        JSONObject given = json(await(3));
        // A platform payment posts the purchase to the inventories endpoint, and its payload is
        // the player id.
        assertEquals("/v1/platform_payment/google/inventories false", given.getString("path") + " " + given.getBoolean("exist_uncompleted_transactions"));
        assertEquals(given.getInt("player_id") + " 240000000", given.getJSONObject("body").getString("developer_payload") + " " + given.getJSONObject("body").getLong("price_amount_micros"));
        // Both purchases have been consumed on Play.
        assertEquals(List.of(), ownedOnPlay());
    }

    @Test
    public void platformPurchasesStartedWhileOneRunsAreRefusedAndLeaveItRunning() throws Exception {
        UnityHost.billing.grant("product_2", key.getPrivate());
        send("sakashoPlatformPaymentPurchase", 2, "{\"sku\":\"product_2\"}");
        purchaseScreen();
        // Kept because each later send clears purchasing.
        ActivityController<? extends Activity> running = purchasing;
        // While a platform purchase has the purchase screen open, further purchases are answered
        // with status 607.
        assertTrue(result("sakashoPlatformPaymentPurchase", 3, "{\"sku\":\"product_1\"}").startsWith("607 "));
        assertTrue(result("sakashoPlatformPaymentPurchase", 4, "{\"sku\":\"product_1\"}").startsWith("607 "));
        // Restored so that pay completes the first purchase, which then succeeds.
        purchasing = running;
        pay();
        assertTrue(await(2).startsWith("200 "));
    }

    @Test
    public void purchasesFailingTheSignatureCheckAreRefused() throws Exception {
        // Signed with an unrelated key, so the signature check fails after payment.
        UnityHost.billing.grant("product_1", rsaKeyPair().getPrivate());
        send("sakashoPaymentPurchase", 2, PLAY + "1}");
        pay();
        assertTrue(await(2).startsWith(STORE_ERROR));
        // Play still holds it, but the inventory check refuses it too: recovery only tells the server of the aborted transaction
        assertEquals("200 {\"success\":[],\"error\":[]}", result("sakashoPaymentRecover", 3, "{}"));
        // Recovery only closes the aborted transaction with action 1, and no request posts to a
        // transaction id.
        assertTrue(received().get(received().size() - 1).matches("PUT /v2/payment/transaction/tx-\\S+ \\{\"action\":1\\}"));
        for (String request : received()) assertTrue(request, !request.startsWith("POST /v2/payment/transaction/"));

        // The setting is replaced by a value that is not a usable key, and the player is made
        // again; the purchase then ends in a store error.
        server.settings.put("android_game_base64_encoded_public_key", "bm90LWEta2V5");
        assertTrue(result("sakashoUserTokenCreatePlayer", 4, "{}").startsWith("200 "));
        UnityHost.billing.grant("product_2", key.getPrivate());
        send("sakashoPaymentPurchase", 5, PLAY + "2}");
        pay();
        assertTrue(await(5).startsWith(STORE_ERROR));

        // With no key in the settings, the purchase is refused with IAB_APP_PUBLIC_KEY_NOT_FOUND
        // without any payment step.
        server.settings.put("android_game_base64_encoded_public_key", JSONObject.NULL);
        assertTrue(result("sakashoUserTokenCreatePlayer", 6, "{}").startsWith("200 "));
        assertTrue(result("sakashoPaymentPurchase", 7, PLAY + "1}").contains("IAB_APP_PUBLIC_KEY_NOT_FOUND"));
    }

    @Test
    public void purchasesLeftUnfinishedOnPlayAreReportedAndRecovered() throws Exception {
        UnityHost.billing.grant("product_1", key.getPrivate());
        send("sakashoPaymentPurchase", 2, PLAY + "1}");
        purchaseScreen();
        // Destroying the purchasing activity before paying leaves the granted purchase unfinished
        // on Play, and Unity gets a store error.
        purchasing.pause().stop().destroy();
        assertTrue(await(2).startsWith(STORE_ERROR));
        assertEquals("200 {\"aborted_transaction_exists\":true,\"recoverable_products\":[{\"product_id\":1}]}",
                result("sakashoPaymentGetPurchasingStatus", 3, "{}"));
        // Recovery sends the purchase with recovery true, and the product is consumed on Play.
        JSONObject recovered = json(result("sakashoPaymentRecover", 4, "{}")).getJSONArray("success").getJSONObject(0);
        assertEquals("1 true", recovered.getInt("product_id") + " " + recovered.getJSONObject("response").getJSONObject("body").getBoolean("recovery"));
        assertEquals(List.of(), ownedOnPlay());

        // a platform payment's purchase (its payload is the player id) is consumed by this recovery, which answers once
        UnityHost.billing.grant("product_2", key.getPrivate());
        send("sakashoPlatformPaymentPurchase", 5, "{\"sku\":\"product_2\"}");
        purchaseScreen();
        purchasing.pause().stop().destroy();
        // Only checks that an answer arrived; the purchase stays owned on Play.
        assertNotNull(await(5));
        assertEquals(List.of("product_2"), ownedOnPlay());
        assertEquals("200 {\"success\":[],\"error\":[]}", result("sakashoPaymentRecover", 6, "{}"));
        // Waits 500 ms so that a second answer on callback 6 would have time to show up.
        idle(500);
        assertEquals(1, answers(6).size());
        assertEquals(List.of(), ownedOnPlay());
    }
}
