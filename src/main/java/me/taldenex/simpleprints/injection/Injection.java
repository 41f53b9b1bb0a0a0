/*
 * Gathers the app's repositories and data sources behind static provide methods, which either
 * null-check and return an argument or build an object through the static getInstance factories of
 * the classes involved. Most repositories take the account local data source alongside their own
 * storage and network sources, each created from the caller's context. Callers that need products,
 * orders or features must also supply a SimplePrintsVolley, which goes only to the matching remote
 * data source. destroyInstances is the teardown counterpart, calling destroyInstance on the data
 * sources and repositories in one pass.
 */
package me.taldenex.simpleprints.injection;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.google.common.base.Preconditions;

import me.taldenex.simpleprints.data.local.AccountLocalDataSource;
import me.taldenex.simpleprints.data.local.AddedImageLocalDataSource;
import me.taldenex.simpleprints.data.local.BooksLocalDataSource;
import me.taldenex.simpleprints.data.local.ComponentImagesLocalDataSource;
import me.taldenex.simpleprints.data.local.ExperimentsLocalDataSource;
import me.taldenex.simpleprints.data.local.FeaturesLocalDataSource;
import me.taldenex.simpleprints.data.local.PageStylesLocalDataSource;
import me.taldenex.simpleprints.data.local.PagesLocalDataSource;
import me.taldenex.simpleprints.data.local.ProductLocalDataSource;
import me.taldenex.simpleprints.data.local.PurchasedOrdersLocalDataSource;
import me.taldenex.simpleprints.data.remote.AnalyticsRemoteDataSource;
import me.taldenex.simpleprints.data.remote.BooksRemoteDataSource;
import me.taldenex.simpleprints.data.remote.FeaturesRemoteDataSource;
import me.taldenex.simpleprints.data.remote.InstagramRemoteDataSource;
import me.taldenex.simpleprints.data.remote.OrdersRemoteDataSource;
import me.taldenex.simpleprints.data.remote.PagesRemoteDataSource;
import me.taldenex.simpleprints.data.remote.ProductsRemoteDataSource;
import me.taldenex.simpleprints.data.repository.AccountRepository;
import me.taldenex.simpleprints.data.repository.AddedImagesRepository;
import me.taldenex.simpleprints.data.repository.AddressRepository;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.BranchRepository;
import me.taldenex.simpleprints.data.repository.ExperimentsRepository;
import me.taldenex.simpleprints.data.repository.FeaturesRepository;
import me.taldenex.simpleprints.data.repository.InstagramRepository;
import me.taldenex.simpleprints.data.repository.OrdersRepository;
import me.taldenex.simpleprints.data.repository.PageStylesRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.data.repository.ProductsRepository;
import me.taldenex.simpleprints.database.datasource.AddressDataSource;
import me.taldenex.simpleprints.network.GooglePlaceNetwork;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

/**
 * Holds only static methods and no fields, so any state lives behind the getInstance and
 * destroyInstance calls of the classes it reaches.
 */
public class Injection {

    /**
     * Returns the same context after Guava's checkNotNull, which throws NullPointerException with
     * this message when context is null, so a missing context fails here rather than deeper inside
     * a data source.
     */
    public static Context provideContext(Context context) {
        return Preconditions.checkNotNull(context, "context cannot be null!");
    }

    /**
     * Delegates straight to ApplicationUtil with the activity; unlike the context and fragment
     * manager providers, no null check is made here.
     */
    public static int provideHeightOfScreen(Activity activity) {
        return ApplicationUtil.getHeightOfScreen(activity);
    }

    /**
     * Same pass-through check as provideContext: the argument comes back unchanged, or
     * NullPointerException is thrown when it is null.
     */
    public static FragmentManager provideFragmentManager(FragmentManager fragmentManager) {
        return Preconditions.checkNotNull(fragmentManager, "fragmentManager cannot be null!");
    }

    /**
     * Wraps only the account local data source; the other repositories below get their own
     * AccountLocalDataSource argument rather than going through this repository.
     */
    public static AccountRepository provideAccountRepository(Context context) {
        return AccountRepository.getInstance(AccountLocalDataSource.getInstance(context));
    }

    /**
     * Takes no context: both the repository and its remote source are obtained without arguments
     * beyond the data source.
     */
    public static InstagramRepository provideInstagramRepository() {
        return InstagramRepository.getInstance(InstagramRemoteDataSource.getInstance());
    }

    /**
     * Books takes the widest set of sources: account, books local and remote, pages local and
     * remote, purchased orders, page styles and component images. Among the remote sources here,
     * PagesRemoteDataSource takes the context and BooksRemoteDataSource does not.
     */
    public static BooksRepository provideBooksRepository(Context context) {
        return BooksRepository.getInstance(
                AccountLocalDataSource.getInstance(context),
                BooksLocalDataSource.getInstance(context),
                BooksRemoteDataSource.getInstance(),
                PagesLocalDataSource.getInstance(context),
                PagesRemoteDataSource.getInstance(context),
                PurchasedOrdersLocalDataSource.getInstance(context),
                PageStylesLocalDataSource.getInstance(context),
                ComponentImagesLocalDataSource.getInstance(context));
    }

    /**
     * Pages uses the local subset of the books sources, with no remote source at all.
     */
    public static PagesRepository providePagesRepository(Context context) {
        return PagesRepository.getInstance(
                AccountLocalDataSource.getInstance(context),
                PagesLocalDataSource.getInstance(context),
                PageStylesLocalDataSource.getInstance(context),
                ComponentImagesLocalDataSource.getInstance(context));
    }

    public static ExperimentsRepository provideExperimentsRepository(Context context) {
        return ExperimentsRepository.getInstance(ExperimentsLocalDataSource.getInstance(context));
    }

    /**
     * The Volley instance reaches only the remote products source; the account and product local
     * sources are built from the context. Orders and features follow the same split.
     */
    public static ProductsRepository provideProductsRepository(
            Context context, SimplePrintsVolley volley) {
        return ProductsRepository.getInstance(
                AccountLocalDataSource.getInstance(context),
                ProductsRemoteDataSource.getInstance(volley),
                ProductLocalDataSource.getInstance(context));
    }

    public static OrdersRepository provideOrdersRepository(
            Context context, SimplePrintsVolley volley) {
        return OrdersRepository.getInstance(
                AccountLocalDataSource.getInstance(context),
                OrdersRemoteDataSource.getInstance(volley));
    }

    /**
     * The two sources are built into locals before the call; the arguments and their order are the
     * same as passing them inline, as the other providers do.
     */
    public static FeaturesRepository provideFeaturesRepository(
            Context context, SimplePrintsVolley volley) {
        AccountLocalDataSource accountLocalDataSource = AccountLocalDataSource.getInstance(context);
        FeaturesRemoteDataSource featuresRemoteDataSource = FeaturesRemoteDataSource.getInstance(volley);
        return FeaturesRepository.getInstance(
                accountLocalDataSource,
                FeaturesLocalDataSource.getInstance(context),
                featuresRemoteDataSource);
    }

    /**
     * The only repository here that also receives the raw context next to its data sources.
     */
    public static AnalyticsRepository provideAnalyticsRepository(Context context) {
        return AnalyticsRepository.getInstance(
                context,
                AccountLocalDataSource.getInstance(context),
                AnalyticsRemoteDataSource.getInstance());
    }

    public static PageStylesRepository providePageStylesRepository(Context context) {
        return PageStylesRepository.getInstance(
                AccountLocalDataSource.getInstance(context),
                PageStylesLocalDataSource.getInstance(context));
    }

    /**
     * Address data comes from the AddressDataSource and a GooglePlaceNetwork client, both built
     * from the context, with no account source involved.
     */
    public static AddressRepository provideAddressRepository(Context context) {
        return AddressRepository.getInstance(
                AddressDataSource.getInstance(context),
                GooglePlaceNetwork.getInstance(context));
    }

    public static AddedImagesRepository provideAddedImagesRepository(Context context) {
        return AddedImagesRepository.getInstance(AddedImageLocalDataSource.getInstance(context));
    }

    /**
     * The check runs before getInstance, so a null context fails here with this message before
     * SharedPreferencesUtil is reached.
     */
    public static SharedPreferencesUtil provideSharedPreferencesUtil(Context context) {
        Preconditions.checkNotNull(context, "context cannot be null!");
        return SharedPreferencesUtil.getInstance(context);
    }

    /**
     * Calls destroyInstance on the local and remote data sources and the repositories, including
     * BranchRepository, which has no provider in this class. None of the calls uses the result of
     * another, and references a caller already holds are not reached by this method.
     */
    public static void destroyInstances() {
        AccountLocalDataSource.destroyInstance();
        BooksLocalDataSource.destroyInstance();
        ComponentImagesLocalDataSource.destroyInstance();
        ExperimentsLocalDataSource.destroyInstance();
        PagesLocalDataSource.destroyInstance();
        PageStylesLocalDataSource.destroyInstance();
        PurchasedOrdersLocalDataSource.destroyInstance();
        AddressDataSource.destroyInstance();
        ProductsRepository.destroyInstance();
        FeaturesRepository.destroyInstance();
        AddedImagesRepository.destroyInstance();
        AnalyticsRemoteDataSource.destroyInstance();
        BooksRemoteDataSource.destroyInstance();
        OrdersRemoteDataSource.destroyInstance();
        PagesRemoteDataSource.destroyInstance();
        InstagramRemoteDataSource.destroyInstance();
        ProductsRemoteDataSource.destroyInstance();
        FeaturesRemoteDataSource.destroyInstance();
        AccountRepository.destroyInstance();
        AnalyticsRepository.destroyInstance();
        BooksRepository.destroyInstance();
        BranchRepository.destroyInstance();
        ExperimentsRepository.destroyInstance();
        OrdersRepository.destroyInstance();
        PagesRepository.destroyInstance();
        PageStylesRepository.destroyInstance();
        AddressRepository.destroyInstance();
        InstagramRepository.destroyInstance();
        ProductLocalDataSource.destroyInstance();
        FeaturesLocalDataSource.destroyInstance();
        AddedImageLocalDataSource.destroyInstance();
    }
}
