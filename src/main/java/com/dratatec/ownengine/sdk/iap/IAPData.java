/*
 * Holds one in-app product's SKU, its display price, and whether it is a permanent purchase rather
 * than a consumable.
 */
package com.dratatec.ownengine.sdk.iap;

public class IAPData {

    private String iapID;
    private String price;
    private boolean isForever;

    public IAPData(String id, boolean isForever)
    {
        this.iapID = id;
        // The price stays "N/A" until a store query fills it in through setPrice.
        this.price = "N/A";
        this.isForever = isForever;
    }

    public String getIapID() {
        return iapID;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isForever() {
        return isForever;
    }
}
