package me.taldenex.simpleprints;

import android.graphics.BitmapFactory;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;

import me.taldenex.simpleprints.util.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app under Robolectric, which installs no content providers: what the lifecycle and Facebook
 * providers of the manifest do on a device is done here, and Fresco, which has no native
 * libraries here, runs in test mode on Java memory.
 */
public class TestSimplePrintsApp extends SimplePrintsApp {
    @Override
    public void onCreate() {
        // Each test has a new application: let the lifecycle dispatcher hook into this one too.
        try {
            Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            // ButterKnife's click listeners share one static switch that a posted runnable turns back
            // on after each click; a test that ended before its looper ran it would leave it off.
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // AsyncTask's serial executor is static: a task a finished test left waiting would hold
        // up every later one, so each test's application runs them on an executor of its own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        FacebookSdk.sdkInitialize(this);
        // The SDK keeps the signed-in user in a static; a new process starts with none.
        AccessToken.setCurrentAccessToken(null);
        SoLoader.setInTestMode();
        // A new application is a new process: the order state kept in statics starts afresh.
        ResourceUtil.setOrderCompleted(false);
        ResourceUtil.setOrderedBookPk(0);
        super.onCreate();
        // Fresco's native memory has no library on this host: its Java buffers do the same work.
        Fresco.shutDown();
        // Robolectric's bitmaps don't take Fresco's own decoding: the framework decoder does it.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0))
                .build());
    }
}
