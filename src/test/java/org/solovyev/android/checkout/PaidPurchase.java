package org.solovyev.android.checkout;

/**
 * Test code alone: a purchase in the purchased state, as a billing service would hand one over.
 */
public final class PaidPurchase {

    public static Purchase of(String sku, String packageName) {
        return new Purchase(sku, "GPA.0001", packageName, 1500000000000L, Purchase.State.PURCHASED.id,
                "", "purchase-token", false, "{\"productId\":\"" + sku + "\"}", "signature");
    }
}
