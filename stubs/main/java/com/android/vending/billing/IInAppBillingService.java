// Stand-in for Google Play's in-app billing service (AIDL IInAppBillingService, API 3): an in-process binder that answers unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The service as the store holds it in this process. Billing is supported and nothing is owned; a buy ends as
     * cancelled by the user (RESPONSE_CODE 1) unless the caller granted that sku with grant(sku, key), which makes
     * the next buy of it succeed with a purchase signed by that key. The buy intent holds the purchase screen's
     * result (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE) for the host to hand back to the activity
     * that started it. Register it for the intent com.android.vending.billing.InAppBillingService.BIND in package
     * com.android.vending.
     */
    class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        private final Context context;
        private final Map<String, JSONObject> skus = new LinkedHashMap<String, JSONObject>();
        private final Map<String, PrivateKey> grants = new HashMap<String, PrivateKey>();
        private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
        private int orders;

        public Stub(Context context) {
            this.context = context;
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike a generated AIDL stub, which wraps a binder from another process in a proxy, this
         * one serves only a binder that is its own local interface and throws for any other.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            throw new UnsupportedOperationException("only the in-process billing service is served");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Lists a product in the store ("inapp" or "subs"), as the developer's store console does. */
        public synchronized void addSku(String type, String sku, String price, long priceAmountMicros, String currencyCode,
                String title, String description) {
            try {
                skus.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
                        .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
                        .put("title", title).put("description", description));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** Lets the next buy of sku succeed, with the purchase signed (SHA1withRSA) by key. */
        public synchronized void grant(String sku, PrivateKey key) {
            grants.put(sku, key);
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers supported (0) for every API version and type, whereas Play answers 3 for an
            // API version it does not serve.
            return 0;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject item = skus.get(sku);
                if (item != null && type.equals(item.optString("type"))) details.add(item.toString());
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = new Bundle();
            PrivateKey key = grants.remove(sku);
            // Without a grant the buy ends here with 1 and no BUY_INTENT, whereas Play returns a
            // buy intent and the cancel arrives later in the purchase screen's result.
            if (key == null) {
                reply.putInt("RESPONSE_CODE", 1);
                return reply;
            }
            for (String[] purchase : owned.values()) {
                if (purchase[1].equals(sku)) {
                    reply.putInt("RESPONSE_CODE", 7);
                    return reply;
                }
            }
            try {
                orders++;
                String token = packageName + "." + sku + ".token" + orders;
                String json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(key);
                signer.update(json.getBytes());
                String signature = Base64.getEncoder().encodeToString(signer.sign());
                owned.put(token, new String[] {type, sku, json, signature});

                Intent result = new Intent("com.android.vending.billing.PURCHASE");
                result.putExtra("RESPONSE_CODE", 0);
                result.putExtra("INAPP_PURCHASE_DATA", json);
                result.putExtra("INAPP_DATA_SIGNATURE", signature);
                reply.putInt("RESPONSE_CODE", 0);
                reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, result, PendingIntent.FLAG_IMMUTABLE));
            } catch (Exception e) {
                reply.putInt("RESPONSE_CODE", 6);
            }
            return reply;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] purchase : owned.values()) {
                if (!purchase[0].equals(type)) continue;
                items.add(purchase[1]);
                data.add(purchase[2]);
                signatures.add(purchase[3]);
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            String[] purchase = owned.get(purchaseToken);
            if (purchase == null || !purchase[0].equals("inapp")) return 8;
            owned.remove(purchaseToken);
            return 0;
        }
    }
}
