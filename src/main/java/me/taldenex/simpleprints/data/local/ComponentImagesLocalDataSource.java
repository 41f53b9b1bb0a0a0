/*
 * Single shared gateway for component images: it lists the images of a page by page id and saves
 * changes to one image. Both calls fetch the database component-image service from the service
 * registry at call time and forward to it, so that service must be registered before use.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import java.util.List;

import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.datasource.ComponentImageDataSource;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class ComponentImagesLocalDataSource {
    private static final String TAG = AccountDataSource.class.getSimpleName();

    private static ComponentImagesLocalDataSource INSTANCE = null;

    public static ComponentImagesLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ComponentImagesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private ComponentImagesLocalDataSource(Context context) {
        super();
        this.context = context;
    }


    public List<ComponentImage> getComponentImagesOfPage(long pageId) {
        // No filtering or sorting here; the list comes back exactly as the database service
        // returns it.
        return ((ComponentImageDataSource) ServiceRegistry.getService(ComponentImageDataSource.TAG)).getComponentImagesOfPage(pageId);

    }

    public void updateComponentImage(ComponentImage componentImage) {
        ((ComponentImageDataSource) ServiceRegistry.getService(ComponentImageDataSource.TAG)).updateComponentImage(componentImage);
    }
}
