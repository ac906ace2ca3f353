/*
 * Holds an order id and a product id.
 */
package com.android.billingclient.api;

/**
 * Stand-in for the billing library's purchase: an order id and the product it bought.
 */
public class f_2 {
    private final String orderId;
    private final String productId;

    public f_2(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String a() {
        return orderId;
    }

    public String d() {
        return productId;
    }
}
