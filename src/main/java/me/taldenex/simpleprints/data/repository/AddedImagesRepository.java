/*
 * Stores and reads the images a user added to a book through AddedImageLocalDataSource, and
 * converts them into Page objects. Saving, listing by book key and deleting by local URL plus book
 * key go straight to the data source; convertAddedImagesToPages builds one single-image Page for
 * each added image.
 */
package me.taldenex.simpleprints.data.repository;

import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.data.local.AddedImageLocalDataSource;
import me.taldenex.simpleprints.database.table.AddedImage;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;

public class AddedImagesRepository {
    private final static String TAG = "AddedImagesRepository";
    /**
     * Created on the first getInstance call; later calls ignore their argument and return the same
     * instance until destroyInstance clears it.
     */
    private static AddedImagesRepository INSTANCE;

    private final AddedImageLocalDataSource addedImageLocalDataSource;

    public static AddedImagesRepository getInstance(AddedImageLocalDataSource addedImageLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new AddedImagesRepository(addedImageLocalDataSource);
        }

        return INSTANCE;

    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private AddedImagesRepository(AddedImageLocalDataSource addedImageLocalDataSource) {
        // checkNotNull throws NullPointerException when the data source is null, so construction
        // fails at once instead of on first use.
        this.addedImageLocalDataSource = Preconditions.checkNotNull(addedImageLocalDataSource);
    }

    public void saveAddedImage(AddedImage addedImage) {
        Log.e(TAG, "saveAddedImage: " + addedImage );
        addedImageLocalDataSource.saveAddedImage(addedImage);
    }

    public List<AddedImage> getAddedImagesOfBook(long bookPk) {
        return addedImageLocalDataSource.getAddedImagesOfBook(bookPk);
    }

    public void deleteAddedImage(String localUrl, long bookPk) {
        addedImageLocalDataSource.deleteAddedImage(localUrl, bookPk);
    }

    public List<Page> convertAddedImagesToPages(List<AddedImage> addedImages) {
        List<Page> pages = null;
        // A null or empty list returns null rather than an empty list, so callers must check for
        // null. Example: three added images give three pages, each holding one image.
        if (addedImages != null && addedImages.size() > 0) {
            pages = new ArrayList<>();
            for (AddedImage addedImage : addedImages) {
                Log.e(TAG, "convertAddedImagesToPages: " + addedImage );
                Page page = new Page();
                ComponentImage componentImage = new ComponentImage();
                componentImage.setLocalUrl(addedImage.getUrl());
                // Local and server URL both take the same value from getUrl.
                componentImage.setServerUrl(addedImage.getUrl());
                List<ComponentImage> componentImages = new ArrayList<>();
                componentImages.add(componentImage);
                page.setComponentImages(componentImages);
                pages.add(page);
            }

        }

        return pages;
    }
}
