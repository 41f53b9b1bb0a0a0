package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.listener.OnGetProductsListener;

/**
 * Products for a token and currency arrive through the listener.
 */
public interface ProductsDataSource {
    void getProducts(String token, String currency, OnGetProductsListener listener);
}
