/*
 * Keeps a lazily created singleton that fetches the product catalogue from a remote source with
 * the stored account's auth key, saves products one by one to local storage, and looks up gift box
 * products among the stored ones. getInstance ignores its arguments once an instance exists, and
 * destroyInstance clears it so that the next call rebuilds the repository and rereads the account.
 */
package me.taldenex.simpleprints.data.repository;

import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.data.local.AccountLocalDataSource;
import me.taldenex.simpleprints.data.local.ProductLocalDataSource;
import me.taldenex.simpleprints.data.source.ProductsDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Product;
import me.taldenex.simpleprints.listener.OnGetProductsListener;

public class ProductsRepository {

    private static final String TAG = "ProductsRepository";

    private static ProductsRepository INSTANCE = null;

    private final AccountLocalDataSource accountLocalDataSource;

    private final ProductsDataSource productsRemoteDataSource;
    private final ProductLocalDataSource productLocalDataSource;

    /**
     * Read once in the constructor; getProducts sends this object's auth key.
     */
    private final Account account;

    public static ProductsRepository getInstance(
            AccountLocalDataSource accountLocalDataSource,
            ProductsDataSource productsRemoteDataSource,
            ProductLocalDataSource productLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new ProductsRepository(accountLocalDataSource, productsRemoteDataSource, productLocalDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Prevent direct instantiation.
    private ProductsRepository(AccountLocalDataSource accountLocalDataSource,
                               ProductsDataSource productsRemoteDataSource,
                               ProductLocalDataSource productLocalDataSource) {
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);
        this.productsRemoteDataSource = Preconditions.checkNotNull(productsRemoteDataSource);
        this.productLocalDataSource = Preconditions.checkNotNull(productLocalDataSource);

        account = this.accountLocalDataSource.getAccount();
    }

    /**
     * Results are not stored here; saving is a separate step through saveProducts. The listener
     * receives success and failure unchanged and must be non-null.
     */
    public void getProducts(String currency, final OnGetProductsListener listener) {
        productsRemoteDataSource.getProducts(account.getAuthKey(), currency, new OnGetProductsListener() {
            @Override
            public void onSuccess(List<Product> products) {
                listener.onSuccess(products);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }

    /**
     * A null list is ignored; otherwise each product is saved individually, in list order.
     */
    public void saveProducts(List<Product> products) {
        if (products != null) {
            for (Product product : products) {
                productLocalDataSource.saveProduct(product);
            }
        }
    }

    public void getProductsFromDatabase() {
        productLocalDataSource.getProducts();
    }

    /**
     * Returns the first stored product, in list order, whose name contains "Gift Box" and also "8"
     * when eightOrTwelve is true, or "12" when it is false; returns null if none matches. Matching
     * is by plain substring, so "Gift Box 12" is skipped when the flag is true. The list and every
     * name checked must be non-null.
     */
    public Product getGiftBoxProduct(boolean eightOrTwelve) {
        List<Product> products = productLocalDataSource.getProducts();

        for (Product product : products) {
            String name = product.getName();
            if (name.contains("Gift Box")) {
                if (eightOrTwelve) {
                    if (name.contains("8")) {
                        return product;
                    }
                } else {
                    if (name.contains("12")) {
                        return product;
                    }
                }
            }
        }

        return null;
    }
}
