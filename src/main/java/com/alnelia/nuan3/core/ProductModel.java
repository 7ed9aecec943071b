package com.alnelia.nuan3.core;

/**
 * One store product as the game shows it: its id, ISO 4217 currency code and display price.
 */
public class ProductModel {
    public final String sku;
    public final String priceCurrencyCode;
    public final String price;

    public ProductModel(String sku, String priceCurrencyCode, String price) {
        this.sku = sku;
        this.priceCurrencyCode = priceCurrencyCode;
        this.price = price;
    }
}
