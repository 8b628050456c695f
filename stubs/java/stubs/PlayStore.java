/*
 * Stand-in for the Play Store's billing service (the Play Store is not here), bound the way the
 * Play Store is. Its catalogue of products and its list of purchases are empty until a caller
 * fills them. It answers unpaid: only pay, a test's own call, records a purchase.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int OK = 0, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    public PlayStore(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Records a purchase of sku and gives the data the store hands back to onActivityResult. */
    public synchronized Intent pay(String sku) throws JSONException {
        // Holds only productId and purchaseToken; the real store's record also has orderId,
        // purchaseTime and purchaseState.
        JSONObject purchase = new JSONObject().put("productId", sku).put("purchaseToken", UUID.randomUUID().toString());
        purchases.put(sku, purchase);
        // The signature is empty here, where the real store signs the purchase data.
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                // Details carry only productId and price; the real store adds title, description,
                // type and price_amount_micros.
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"price\":" + JSONObject.quote(prices.get(sku)) + "}");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * Always OK, even for a sku already bought, which the real store refuses with
     * ITEM_ALREADY_OWNED.
     */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(purchases.keySet());
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        answer.putString("INAPP_CONTINUATION_TOKEN", null);
        return answer;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (JSONObject purchase : purchases.values()) {
            if (purchaseToken.equals(purchase.optString("purchaseToken"))) {
                purchases.remove(purchase.optString("productId"));
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
