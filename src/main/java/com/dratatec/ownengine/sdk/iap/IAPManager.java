/*
 * Drives in-app purchases through the Play Store billing service, which it binds over AIDL. The
 * constructor binds the service, queryItem registers a product and fetches its price on a worker
 * thread, and buyIAP launches the purchase flow, whose result comes back through onResultIAP.
 * Registered products live in dataIAP, keyed by SKU, so a product must be queried before its price
 * can be read or its finished purchase handled. Consumables are consumed after purchase, while
 * permanent items only fire the native IAPDataBought callback. Every billing call reads mService,
 * which is set only once the connection completes; earlier calls throw and their catch blocks
 * absorb the failure.
 */
package com.dratatec.ownengine.sdk.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dratatec.ownengine.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IAPManager {

    private static IAPManager Instance;
    public static IAPManager getInstance()
    {
        return Instance;
    }
    public static void Initialzie(OwnActivity activity, String packageName)
    {
        Instance = new IAPManager(activity, packageName);
    }

    /**
     * Products registered by queryItem, keyed by SKU. Entries are never removed, so each SKU is
     * registered at most once.
     */
    private HashMap<String, IAPData> dataIAP;
    /**
     * Set when the binding connects and cleared when it drops. Each billing call reads it at the
     * moment it runs.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private OwnActivity activity;
    private String packageName;

    private IAPManager(OwnActivity activity, String packageName)
    {
        dataIAP = new HashMap<String, IAPData>();
        this.activity = activity;
        this.packageName = packageName;

        mServiceConn = new ServiceConnection(){
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // The bind is explicit to the Play Store package with the billing action, and
        // BIND_AUTO_CREATE starts the service if needed. Because connection happens later,
        // mService is still null when the constructor returns.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers a SKU and asks the store for its price asynchronously. A second call with the same
     * SKU returns at once without a new query, even if the first query failed.
     */
    public void queryItem(String sku, boolean isForever){

        // only query items that have not been registered yet
        if(dataIAP.get(sku) == null){
            IAPData iapData = new IAPData(sku, isForever);
            dataIAP.put(sku, iapData);
        }
        else{
            return;
        }

        // retrieve price of item
        final ArrayList<String> iapSkuList = new ArrayList<String>();
        iapSkuList.add(sku);

        // The AIDL call blocks, so it runs on its own thread. The price is reported through
        // IAPDataFinish from this thread, not returned.
        Thread inAppBillingQueryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", iapSkuList);
                    Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);

                    final int response = skuDetails.getInt("RESPONSE_CODE");
                    // A response code of 0 means details came back. Any other code ends the query
                    // silently and leaves the price at "N/A".
                    if (response == 0) // check IAP is available or not
                    {
                        final ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            try {
                                JSONObject object = new JSONObject(thisResponse);
                                String iapID = object.getString("productId");
                                String priceText = object.getString("price");

                                // The productId from the reply is looked up, not sku.
                                // IAPDataFinish fires even when that ID is not in dataIAP.
                                IAPData iapData = dataIAP.get(iapID);
                                if(iapData != null){
                                    iapData.setPrice(priceText);
                                }

                                IAPDataFinish(iapID, priceText);
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        inAppBillingQueryThread.start();
    }

    /**
     * Returns the stored price. Both an unqueried SKU and one whose query has not yet succeeded
     * give "N/A".
     */
    public String getIAPDataPrice(String sku)
    {
        String price = "N/A";

        IAPData iapData = dataIAP.get(sku);
        if(iapData != null){
            price = iapData.getPrice();
        }

        return price;
    }

    public void buyIAP(String sku){
        try {
            IAPData iapData = dataIAP.get(sku);
            // A registered SKU that is already owned either re-fires IAPDataBought (permanent) or
            // is consumed (consumable). Either way, execution continues below and still requests a
            // buy intent.
            boolean bought = recekBoughtItem(sku, false);
            if(iapData != null && bought)
            {
                if(iapData.isForever()){
                    // BOUGHT
                    IAPDataBought();
                }else{
                    tryConsume(sku, false);
                }
            }

            // The last argument is the developer payload. The intent is launched with request code
            // 1001, which onResultIAP checks for.
            Bundle buyIntentBundle = mService.getBuyIntent(3, packageName,
                    sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(),
                    Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the owned purchase that matches sku, fires IAPDataBought, and returns true if
     * consumePurchase reports 0. It scans only the first page of owned items, and no match or any
     * exception returns false.
     */
    public boolean tryConsume(String sku, boolean isSubscription)
    {
        boolean success = false;
        try {
            Bundle ownedItems = mService.getPurchases(3, packageName, isSubscription ? "subs" : "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0)
            {
                // SKUs are read from INAPP_PURCHASE_ITEM_LIST and JSON purchase records from
                // INAPP_PURCHASE_DATA_LIST. The lists are parallel, so index i refers to the same
                // purchase in each.
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String purchaseData = ownedSkus.get(i);
                    String signature = signatureList.get(i);
                    String ownedSku = purchaseDataList.get(i);

                    boolean bought = sku.compareTo(ownedSku) == 0;
                    if(bought)
                    {
                        JSONObject jsonObject = new JSONObject(purchaseData);
                        // The purchase token from the JSON record names the purchase to consume. A
                        // nonzero result moves on to the next entry.
                        String purchaseToken = jsonObject.getString("purchaseToken");

                        int consume = mService.consumePurchase(3, packageName, purchaseToken);
                        if(consume == 0)
                        {
                            IAPDataBought();
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Checks the "inapp" product type only.
     */
    public boolean recekBoughtIAP(String sku){
        return recekBoughtItem(sku, false);
    }

    /**
     * Reports whether the account owns sku. It scans the first page of owned items, then each
     * further page named by INAPP_CONTINUATION_TOKEN until the token is null, and stops at the
     * first exact match. It returns false when nothing matches, the first response code is
     * nonzero, or any call throws.
     */
    public boolean recekBoughtItem(String sku, boolean isSubscription)
    {
        boolean success = false;
        try {
            Bundle ownedItems = mService.getPurchases(3, packageName, isSubscription ? "subs" : "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0)
            {
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String purchaseData = ownedSkus.get(i);
                    String signature = signatureList.get(i);
                    String ownedSku = purchaseDataList.get(i);

                    boolean bought = sku.compareTo(ownedSku) == 0;
                    if(bought)
                    {
                        return true;
                    }
                }

                // follow continuation tokens through further pages of purchases
                while (continuationToken != null)
                {
                    ownedItems = mService.getPurchases(3, packageName,
                            "inapp", continuationToken);

                    if (response == 0)
                    {
                        purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        continuationToken =
                                ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String purchaseData = ownedSkus.get(i);
                            String signature = signatureList.get(i);
                            String ownedSku = purchaseDataList.get(i);

                            boolean bought = sku.compareTo(ownedSku) == 0;
                            if(bought)
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Handles the result of the flow that buyIAP started. Only request code 1001 with RESULT_OK is
     * acted on, so a cancelled purchase does nothing.
     */
    public void onResultIAP(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001) {
            try {

                if (resultCode == Activity.RESULT_OK) {
                    // Finish Buying
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // The product ID comes from the returned purchase JSON. A missing extra or
                    // malformed JSON throws and is caught below.
                    JSONObject object = new JSONObject(purchaseData);
                    String iapID = object.getString("productId");
                    String purchaseToken = object.getString("purchaseToken");

                    IAPData iapData = dataIAP.get(iapID);
                    Log.d("BOUGHT ITEM", "ITEM: " + iapID);

                    // Only registered SKUs are handled. A consumable is consumed at once, and
                    // tryConsume then fires IAPDataBought on success; a permanent item fires it
                    // directly.
                    if(iapData != null){
                        if(!iapData.isForever()){ // try consume item for multiple time using
                            tryConsume(iapData.getIapID(), false);
                        }else{
                            IAPDataBought(); // trigger BOUGHT data type
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // CALLBACK FUNCTION
    public native void IAPDataBought();
    /**
     * Native callbacks into the engine. IAPDataBought reports a finished or already-owned
     * purchase, and IAPDataFinish delivers a product's price once its query returns.
     */
    public native void IAPDataFinish(String iapID, String priceText);
}
