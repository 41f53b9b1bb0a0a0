/*
 * Sets up process-wide state when the Android app starts. onCreate configures image loading, the
 * server type, the analytics and attribution SDKs and payments, then fills ServiceRegistry with
 * parser, network, data source and business instances and a shared thread pool, and last clears
 * cached files when needed. Several of these steps read the server type, so ServerUtil is set up
 * before them. An inner process-lifecycle observer opens an analytics session and refreshes
 * features on foreground, and on background logs a close event, flushes batched analytics and
 * closes the session. A static flag holds activity visibility for other code to read.
 */
package me.taldenex.simpleprints;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.amplitude.api.Amplitude;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.stripe.android.PaymentConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.business.ComponentImageBusiness;
import me.taldenex.simpleprints.business.CoverPhotoBusiness;
import me.taldenex.simpleprints.business.ExperimentBusiness;
import me.taldenex.simpleprints.business.FacebookEventsBusiness;
import me.taldenex.simpleprints.business.GalleryBusiness;
import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.business.InternetAlbumBusiness;
import me.taldenex.simpleprints.business.MyBooksBusiness;
import me.taldenex.simpleprints.business.OrderBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.business.PurchasedOrderBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.datasource.AccountDataSource;
import me.taldenex.simpleprints.database.datasource.AddressDataSource;
import me.taldenex.simpleprints.database.datasource.BookDataSource;
import me.taldenex.simpleprints.database.datasource.CardDataSource;
import me.taldenex.simpleprints.database.datasource.ComponentImageDataSource;
import me.taldenex.simpleprints.database.datasource.ExperimentDataSource;
import me.taldenex.simpleprints.database.datasource.ImageDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.datasource.PageStyleDataSource;
import me.taldenex.simpleprints.database.datasource.PurchasedOrderDataSource;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.network.AccountNetwork;
import me.taldenex.simpleprints.network.AnalyticNetwork;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.network.ExperimentNetwork;
import me.taldenex.simpleprints.network.FacebookNetwork;
import me.taldenex.simpleprints.network.GooglePhotoNetwork;
import me.taldenex.simpleprints.network.InstagramNetwork;
import me.taldenex.simpleprints.network.OrderNetwork;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.AccountParser;
import me.taldenex.simpleprints.parser.AnalyticsParser;
import me.taldenex.simpleprints.parser.BookParser;
import me.taldenex.simpleprints.parser.ExperimentParser;
import me.taldenex.simpleprints.parser.FacebookParser;
import me.taldenex.simpleprints.parser.GooglePhotoParser;
import me.taldenex.simpleprints.parser.InstagramParser;
import me.taldenex.simpleprints.parser.LastOrderParser;
import me.taldenex.simpleprints.parser.PageParser;
import me.taldenex.simpleprints.parser.TaskParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

import org.json.JSONObject;

public class SimplePrintsApp extends MultiDexApplication {
    private static final String TAG = SimplePrintsApp.class.getSimpleName();
    /**
     * Static so callers can read it without an app reference; within this class only
     * setActivityVisible writes it.
     */
    private static boolean mActivityVisible;
    /**
     * Holds the observer that setupLifecycleListener registers with the process lifecycle.
     */
    private SPLifecycleListener lifecycleListener;

    /**
     * Installs the secondary dex files right after the base context is attached, before onCreate
     * runs and loads classes that may live in them.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupLifecycleListener();
        Fresco.initialize(this);
        // Must run before initAdjust, initAmplitude and initStripe, because each of them reads
        // isStagingServer or the Stripe key from ServerUtil.
        ServerUtil.getInstance().initServerType(super.getApplicationContext());
        initFacebookConfig();
        initApplicationInfo();
        initAdjust();
        initAmplitude();
        initStripe();
        initBeacon();
        registerServices();
        // Runs after registerServices, so every service is already registered when cached files
        // are removed.
        checkExternalStorageState();
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
     * after the last one stops, so the listener fires once per foreground or background change of
     * the whole app rather than once per activity.
     */
    private void setupLifecycleListener() {
        lifecycleListener = new SPLifecycleListener();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }

    /**
     * Clears cached files on the first launch, while the preference flag is still false, and after
     * that only when external storage is full. For example, a fresh install clears the files and
     * sets the flag to true, so later launches skip the clearing unless FileUtil reports a full
     * disk.
     */
    private void checkExternalStorageState() {
        if (!SharedPreferencesUtil.getBoolean(super.getApplicationContext(), "is_cleared_cached_files", false) ||
                FileUtil.isFullExternalStorage()) {
            FileUtil.removeCachedFiles();
            SharedPreferencesUtil.putBoolean(super.getApplicationContext(), "is_cleared_cached_files", true);
        }
    }

    /**
     * Records app and device details through ApplicationUtil setters during startup, before any
     * service is registered.
     */
    private void initApplicationInfo() {
        ApplicationUtil.setVersionOfApplication(this);
        ApplicationUtil.setBuildNumberOfApplication(this);
        ApplicationUtil.setScreenDensityDpi(this);
        ApplicationUtil.setUserAgent();
        ApplicationUtil.setLocaleOfApplication(this);
        ApplicationUtil.setCarrierNetworkOfDevice(this);
        ApplicationUtil.setExternalCacheDir(this);
    }

    /**
     * Reports an app activation event to the Facebook SDK once per process start.
     */
    private void initFacebookConfig() {
        AppEventsLogger.activateApp(this);
    }

    private void initBeacon() {
    }

    /**
     * Staging builds send to the Adjust sandbox and all other builds to production, so test
     * installs stay apart from live attribution data.
     */
    private void initAdjust() {
        String appToken = super.getString(R.string.adjust_token);
        String environment = ServerUtil.getInstance().isStagingServer() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        // Adjust expects onResume and onPause for each activity; the callbacks below forward only
        // those two events.
        registerActivityLifecycleCallbacks(new SimplePrintsApp.AdjustLifecycleCallbacks());
    }

    /**
     * Static nested class because it needs no reference to the app; every callback other than
     * resume and pause is left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Inner class rather than static so its methods can pass SimplePrintsApp.this to Injection;
     * the lifecycle library calls these methods through the generated adapter for ON_START and
     * ON_STOP.
     */
    public final class SPLifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            Log.e(TAG, "Returning to foreground…");
            // Opens a new analytics session each time the app returns to the foreground;
            // onMoveToBackground closes it.
            AnalyticsRepository analyticsRepository = Injection.provideAnalyticsRepository(SimplePrintsApp.this);
            analyticsRepository.createAnalyticsSession();
            Injection.provideFeaturesRepository(SimplePrintsApp.this, SimplePrintsVolley.getInstance(SimplePrintsApp.this))
                    .refreshFeatures();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            Log.e(TAG, "Moving to background…");
            // Event properties sent with the app close event; a failed put is only logged and the
            // event is still sent.
            JSONObject query = new JSONObject();
            try {
                query.put("category", "Admin");
            } catch (Exception e) {
                Log.e(TAG, "onMoveToBackground", e);
            }
            Amplitude.getInstance().logEvent(SimplePrintsApp.this.getString(R.string.app_close), query);
            AnalyticsRepository analyticsRepository = Injection.provideAnalyticsRepository(SimplePrintsApp.this);
            // Sends any batched analytics before the session is closed, so events queued during
            // this session leave with it.
            analyticsRepository.forceToSendAllBatch();
            analyticsRepository.closeAnalyticsSession();
        }
    }

    private void initAmplitude() {
        // The server type chooses the Amplitude key, so staging and production events go to
        // separate projects; both branches also turn on foreground tracking.
        if (ServerUtil.getInstance().isStagingServer()) {
            Amplitude.getInstance()
                    .initialize(this, super.getString(R.string.amplitude_key_staging))
                    .enableForegroundTracking(this);
        } else {
            Amplitude.getInstance()
                    .initialize(this, super.getString(R.string.amplitude_key_production))
                    .enableForegroundTracking(this);
        }
    }

    private void initStripe() {
        // The publishable key comes from ServerUtil, so it follows the server type chosen earlier
        // in onCreate.
        PaymentConfiguration.init(ServerUtil.getInstance().getStripeApiKey());
    }

    /**
     * Registers services in a fixed order: the Volley client, then parsers, networks, data
     * sources, businesses and last the upload executor.
     */
    private void registerServices() {
        registerAPI();
        registerParsers();
        registerNetworks();
        registerDataSources();
        registerBusinesses();
        registerUploadImagesExecutor();
    }

    /**
     * Registered under SimplePrintsVolley.TAG with the application context, so the instance lives
     * as long as the process.
     */
    private void registerAPI() {
        ServiceRegistry.registerService(SimplePrintsVolley.TAG, new SimplePrintsVolley(getApplicationContext()));
    }

    private void registerBusinesses() {
        ServiceRegistry.registerService(GalleryBusiness.TAG, new GalleryBusiness());
        ServiceRegistry.registerService(InternetAlbumBusiness.TAG, new InternetAlbumBusiness());
        ServiceRegistry.registerService(PageBusiness.TAG, new PageBusiness());
        ServiceRegistry.registerService(PageStyleBusiness.TAG, new PageStyleBusiness());
        ServiceRegistry.registerService(BookBusiness.TAG, new BookBusiness());
        ServiceRegistry.registerService(MyBooksBusiness.TAG, new MyBooksBusiness(super.getApplicationContext()));
        ServiceRegistry.registerService(OrderBusiness.TAG, new OrderBusiness());
        ServiceRegistry.registerService(ImageBusiness.TAG, new ImageBusiness());
        ServiceRegistry.registerService(ExperimentBusiness.TAG, new ExperimentBusiness());
        ServiceRegistry.registerService(AccountBusiness.TAG, new AccountBusiness());
        ServiceRegistry.registerService(ComponentImageBusiness.TAG, new ComponentImageBusiness());
        ServiceRegistry.registerService(PurchasedOrderBusiness.TAG, new PurchasedOrderBusiness());
        ServiceRegistry.registerService(ComponentImageBusiness.TAG, new ComponentImageBusiness());
        ServiceRegistry.registerService(CheckoutBusiness.TAG, new CheckoutBusiness());
        ServiceRegistry.registerService(FacebookEventsBusiness.TAG, new FacebookEventsBusiness(super.getApplicationContext()));
        ServiceRegistry.registerService(PageEditorBusiness.TAG, new PageEditorBusiness());
        ServiceRegistry.registerService(CoverPhotoBusiness.TAG, new CoverPhotoBusiness(super.getApplicationContext()));
    }

    private void registerDataSources() {
        ServiceRegistry.registerService(AddressDataSource.TAG, new AddressDataSource(getApplicationContext()));
        ServiceRegistry.registerService(PageDataSource.TAG, new PageDataSource(getApplicationContext()));
        ServiceRegistry.registerService(BookDataSource.TAG, new BookDataSource(getApplicationContext()));
        ServiceRegistry.registerService(ImageDataSource.TAG, new ImageDataSource(getApplicationContext()));
        ServiceRegistry.registerService(AccountDataSource.TAG, new AccountDataSource(getApplicationContext()));
        ServiceRegistry.registerService(PurchasedOrderDataSource.TAG, new PurchasedOrderDataSource(getApplicationContext()));
        ServiceRegistry.registerService(ComponentImageDataSource.TAG, new ComponentImageDataSource(getApplicationContext()));
        ServiceRegistry.registerService(ExperimentDataSource.TAG, new ExperimentDataSource(getApplicationContext()));
        ServiceRegistry.registerService(CardDataSource.TAG, new CardDataSource(getApplicationContext()));
        ServiceRegistry.registerService(PageStyleDataSource.TAG, new PageStyleDataSource(getApplicationContext()));
    }

    private void registerNetworks() {
        ServiceRegistry.registerService(FacebookNetwork.TAG, new FacebookNetwork());
        ServiceRegistry.registerService(InstagramNetwork.TAG, new InstagramNetwork());
        ServiceRegistry.registerService(GooglePhotoNetwork.TAG, new GooglePhotoNetwork());
        ServiceRegistry.registerService(AnalyticNetwork.TAG, new AnalyticNetwork());
        ServiceRegistry.registerService(BookNetwork.TAG, new BookNetwork());
        ServiceRegistry.registerService(OrderNetwork.TAG, new OrderNetwork());
        ServiceRegistry.registerService(ExperimentNetwork.TAG, new ExperimentNetwork());
        ServiceRegistry.registerService(AccountNetwork.TAG, new AccountNetwork());
    }

    private void registerParsers() {
        ServiceRegistry.registerService(AccountParser.TAG, new AccountParser());
        ServiceRegistry.registerService(BookParser.TAG, new BookParser());
        ServiceRegistry.registerService(InstagramParser.TAG, new InstagramParser());
        ServiceRegistry.registerService(GooglePhotoParser.TAG, new GooglePhotoParser());
        ServiceRegistry.registerService(PageParser.TAG, new PageParser());
        ServiceRegistry.registerService(AnalyticsParser.TAG, new AnalyticsParser());
        ServiceRegistry.registerService(LastOrderParser.TAG, new LastOrderParser());
        ServiceRegistry.registerService(FacebookParser.TAG, new FacebookParser());
        ServiceRegistry.registerService(ExperimentParser.TAG, new ExperimentParser());
        ServiceRegistry.registerService(TaskParser.TAG, new TaskParser());
    }

    /**
     * Example: 8 cores give 5 threads and 4 cores give 1; with 2 cores the subtraction gives -1,
     * and Math.max raises it to 1 so the pool always has at least one thread.
     */
    private void registerUploadImagesExecutor() {
        // Leave a few cores free for the UI and other work
        int corePoolSize = Math.max(1, Runtime.getRuntime().availableProcessors() - 3);
        ExecutorService executorService = Executors.newFixedThreadPool(corePoolSize);
        // Registered under the simple class name "ExecutorService", so code that looks the pool up
        // must use that same key.
        ServiceRegistry.registerService(ExecutorService.class.getSimpleName(), executorService);
    }


    /**
     * Reads the static flag that setActivityVisible sets; it starts as false until some caller
     * sets it.
     */
    public static boolean isActivityVisible() {
        return mActivityVisible;
    }

    public static void setActivityVisible(boolean activityVisible) {
        mActivityVisible = activityVisible;
    }

}
