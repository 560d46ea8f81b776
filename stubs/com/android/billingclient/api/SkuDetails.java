// Stand-in for Play Billing's SkuDetails: one product of the stand-in store's list (BillingClient.PRODUCTS);
// sy9j.. is getPrice.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Package-private here, though public in the library.
     */
    String getType() {
        return type;
    }

    public String sy9j0WXJY8gxKOBTZxIU1gIzCr() {
        return price;
    }
}
