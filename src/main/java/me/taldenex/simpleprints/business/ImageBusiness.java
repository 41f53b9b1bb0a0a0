/*
 * Connects the media store, the local image table and the selection lists. Images are built from
 * media store cursor rows, filtered, and wrapped as selectable LocalImage objects. Scanned images
 * are matched with stored rows by full link, so saved data such as blur quality carries over;
 * images with no stored row are inserted. Blur quality is computed lazily and saved once it is
 * positive.
 */
package me.taldenex.simpleprints.business;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLConnection;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.ImageDataSource;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageUtil;

public class ImageBusiness {
    public static final String TAG = "ImageBusiness";
    private ImageDataSource imageDataSource = (ImageDataSource) ServiceRegistry.getService(ImageDataSource.TAG);

    public void calculateBlurryOfImage(Image image) {
        String absolutePath = image.getAbsolutePath();

        // if blurry quality was calculated, escape this step
        if(image.getBlurryQuality() <= 0) {
            float blurryQuality = ImageUtil.calculateBlurryOfImage(absolutePath);
            image.setBlurryQuality((int) blurryQuality);
            imageDataSource.updateImage(image);
        }
    }

    public Image getImageFromCursor(Cursor cursor, String albumId) {
        // Every column is read with getColumnIndexOrThrow, so a cursor lacking one throws
        // IllegalArgumentException. The cursor must already sit on a row.
        String imgId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgId);
        int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        String absoluteUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

        // The content URI built from the media id fills both link fields, and the DATA column
        // value becomes the absolute path.
        Image newImage = new Image(imgId, name, uri.toString(), uri.toString(), albumId, orientation);
        newImage.setType(Image.Type.CAMERA);
        newImage.setAbsolutePath(absoluteUrl);

        return newImage;
    }

    public LocalImage getLocalImageFromImage(List<String> allSelectedImages, Image image) {
        if(isAvailableImage(image)) {
            // The chosen flag is true when the image's full link is among the already selected
            // links. An unavailable image gives null.
            LocalImage localImage = new LocalImage(image.getFullLink(), image.getOrientation(), allSelectedImages.contains(image.getFullLink()));
            localImage.setImage(image);
            return localImage;
        }

        return null;
    }

    private boolean isAvailableImage(Image image) {
        if(image == null) {
            return false;
        }

        // skip the app's own images, gif images and videos
        String imageName = image.getName();
        if (!TextUtils.isEmpty(imageName)) {
            // The image is rejected when its name has the app's own prefix or ends in .gif, or
            // when its path's guessed MIME type is video. An empty name is also rejected.
            if (!imageName.startsWith("TaldeNex_SimplePrints_") && !imageName.endsWith(".gif") && !isVideoFile(image.getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    private boolean isVideoFile(String fileName) {
        try {
            String mimeType = URLConnection.guessContentTypeFromName(fileName);
            return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video");
        } catch (IndexOutOfBoundsException throwable) {
            Log.e(TAG, "isVideoFile", throwable);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "isVideoFile", e);
            return true;
        }
    }

    public void createImage(Image image) {
        imageDataSource.createImage(image);
    }

    public Image updateImage(Image image) {
        imageDataSource.updateImage(image);
        return image;
    }

    public Image updateOrientation(Image image) {
        imageDataSource.updateImage(image);
        return image;
    }

    public void synchronizeAlbum(Album album) {
        List<Image> imagesFromDatabase = imageDataSource.getAllImagesOfAlbum(album.getAlbumId());
        List tmp = album.getListOfImages();
        // Each entry is cast to LocalImage and gets back either the stored match or its own image,
        // inserted first when new.
        for (int i = 0, size = tmp.size(); i < size; i++) {
            LocalImage image = (LocalImage) tmp.get(i);
            Image searchedImage = synchronizeImage(image.getImage(), imagesFromDatabase);
            image.setImage(searchedImage);
        }
    }

    private Image synchronizeImage(Image image, List<Image> imagesFromDatabase) {
        if (imagesFromDatabase != null && imagesFromDatabase.size() > 0) {
            for (Image iImage : imagesFromDatabase) {
                // On a match by full link, the stored object replaces the scanned one, and only
                // the scanned absolute path is copied onto it.
                if (image.getFullLink().equals(iImage.getFullLink())) {

                    // keep the stored image, only take over the newer absolute path
                    iImage.setAbsolutePath(image.getAbsolutePath());
                    return iImage;
                }
            }
        }

        // An unmatched image with id 0 is treated as new and inserted before being returned.
        if (image != null && image.getId() == 0) {
            imageDataSource.createImage(image);
        }

        return image;
    }
}
