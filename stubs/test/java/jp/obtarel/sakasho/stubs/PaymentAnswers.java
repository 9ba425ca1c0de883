// Part of the game server stand-in: the answers of the payment area.
package jp.obtarel.sakasho.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's catalogue of store products: product N is sold on Play as sku "product_N". The answers carry what
 * the client reads (the products and their skus, a transaction id, the inventories given for a receipt). Without a
 * session these paths fall through to the default 401.
 */
final class PaymentAnswers implements GameServer.Answers {

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        if (exchange.playerId == null) return 0;
        JSONObject body = exchange.body instanceof JSONObject ? (JSONObject) exchange.body : new JSONObject();
        if (path.equals("/v2/payment/products") && "3".equals(exchange.query.optString("currency_id"))) {
            int page = exchange.query.getInt("page"), ipp = exchange.query.getInt("ipp");
            JSONArray products = new JSONArray();
            for (int id = (page - 1) * ipp + 1; id <= page * ipp; id++) products.put(product(id));
            answer.put("products", products);
        } else if (path.startsWith("/v2/payment/product/")) {
            answer.put("product", product(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
        } else if (path.equals("/v2/payment/transaction") && exchange.method.equals("POST")) {
            answer.put("transaction_id", "tx-" + exchange.playerId + "-" + body.getInt("product_id") + "-" + exchange.query.optString("_reqid"));
        } else if (path.equals("/v1/platform_payment/google/platform_products")) {
            JSONArray products = new JSONArray();
            for (int id = 1; id <= 3; id++) {
                products.put(new JSONObject().put("platform_product_sku", new JSONObject().put("platform_sku", "product_" + id)));
            }
            answer.put("platform_products", products);
        } else if (path.equals("/v1/platform_payment/google/inventories")) {
            String sku = new JSONObject(body.getString("receipt")).getString("productId");
            answer.put("already_given_inventory", false);
            answer.put("inventories", new JSONArray().put(new JSONObject().put("platform_sku", sku)));
            answer.put("balances", new JSONArray());
        } else {
            return 0;
        }
        answer.put("player_id", exchange.playerId);
        return 200;
    }

    private static JSONObject product(int id) throws Exception {
        return new JSONObject().put("product_id", id).put("platform_product_id", "product_" + id).put("price", id * 100);
    }
}
