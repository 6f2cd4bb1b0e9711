/*
 * Immutable value for one purchase, handed by the game to an adapter's pay and returned through
 * PayListener on failure.
 */
package com.android.sdk.port;

/** One purchase: its price in yuan ("12.50"), what is bought and the game's order id. */
public class PayInfo {
    /**
     * All three are kept as given, with no check for null or format.
     */
    private final String price, waresname, orderId;

    public PayInfo(String price, String waresname, String orderId) {
        this.price = price;
        this.waresname = waresname;
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getWaresname() {
        return waresname;
    }

    public String getOrderId() {
        return orderId;
    }
}
