package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.listener.OnGetProductsListener;

/**
 * Products for a host and country code arrive through the listener.
 */
public interface ProductsDataSource {
    void getProducts(String host, String countryCode, OnGetProductsListener listener);
}
