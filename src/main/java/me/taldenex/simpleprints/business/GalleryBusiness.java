/*
 * Drives image selection for books: it filters album lists, counts chosen images, checks a page
 * limit, opens album pickers and returns the choices. Internet albums open an activity chosen by
 * album type, with request code 1050 for one image and 10000 for several. Local albums open a
 * fragment in the albums container, added to the back stack. The return methods finish the picking
 * activity, either by setting a result or, for a new book, by starting the book layout screen.
 */
package me.taldenex.simpleprints.business;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.FacebookAlbumsActivity;
import me.taldenex.simpleprints.activity.GooglePhotoAlbumsActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.SelectGalleryImagesFragment;
import me.taldenex.simpleprints.fragment.SelectOneGalleryImageFragment;

public class GalleryBusiness {
    public static String TAG = "GalleryBusiness";

    public void addOtherAlbums(List<Album> list) {
        if(list == null) {
            list = new ArrayList<>();
        }

        Album privateAlbum = new Album("2", "Google Photos");
        privateAlbum.setType(Album.Type.GOOGLE_PHOTO);

        // A Google Photos album entry is appended only when the list holds at most one album.
        if(list.size() <= 1) {
            list.add(privateAlbum);
        }
    }

    /**
     * Collects the local URL of each page that has one, in page order. A null book or a book
     * without pages gives an empty list.
     */
    public ArrayList<String> getLocalUrlsOfPagesFromBook(Book book) {
        ArrayList<String> list = new ArrayList<>();
        if(book != null) {
            if (book.getPageCount() > 0) {
                for (Page page : book.getPages()) {
                    if (!TextUtils.isEmpty(page.getLocalUrl())) {
                        list.add(page.getLocalUrl());
                    }
                }
            }
        }

        return list;
    }

    public int getNumberOfChosenImages(ArrayList<LocalImage> list) {
        int result = 0;
        if (list != null && list.size() > 0) {
            for (LocalImage localImage : list) {
                if (localImage.isChosen()) {
                    result += 1;
                }
            }
        }
        return result;
    }

    /**
     * Returns true if any of three totals exceeds 301. These are the book's highest local order
     * plus the increment computed for the old pages, the page count plus new images, and the old
     * page count plus new images. For example, 295 pages plus 10 new images gives 305, which is
     * over. A null book is never over.
     */
    public boolean isOverLimit(Book book, int newImages, int oldPageCount) {
        if(book != null) {
            int numImagesInOldPages = book.getIncrementOrderOfOldPages(newImages, oldPageCount);
            if (book.getMaxLocalOrder() + numImagesInOldPages > 301) {
                return true;
            }

            if(book.getPageCount() + newImages > 301) {
                return true;
            }

            if(oldPageCount + newImages > 301) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first album whose id equals the given id, or null when there is no match or the
     * list is null.
     */
    public Album getAlbumById(List<Album> albums, String id) {
        if (albums != null) {
            for (Album album : albums) {
                if (album.getAlbumId().equals(id)) {
                    return album;
                }
            }
        }
        return null;
    }

    public String getChosenImageUrl(LocalImage localImage) {
        if(localImage == null) {
            return null;
        }

        String chosenImageUrl = localImage.getImageUrl();
        // The image URL is preferred, with the base URL used when it is empty.
        if(TextUtils.isEmpty(chosenImageUrl)) {
            chosenImageUrl = localImage.getBaseUrl();
            if(TextUtils.isEmpty(chosenImageUrl)) {
                chosenImageUrl = localImage.getImageUrl();
            }
        }

        return chosenImageUrl;
    }

    public void openInternetAlbumSelectOne(BaseActivity activity, Album album, int selectedPosition, Page pageAssociated, Page.Type pageToInsert, ArrayList<ComponentImage> componentImages) {
        Intent intent;
        // Facebook albums open the Facebook activity; every other type opens the Google Photos
        // activity.
        if (album.getType() == Album.Type.FACEBOOK) {
            intent = new Intent(activity, FacebookAlbumsActivity.class);
        } else {
            intent = new Intent(activity, GooglePhotoAlbumsActivity.class);
        }

        intent.putExtra("album", album);
        intent.putExtra("selected_position", selectedPosition);
        intent.putExtra("is_show_done_button", false);
        intent.putExtra("is_editing_image", true);
        intent.putExtra("component_images", componentImages);
        intent.putExtra("page", pageAssociated);
        intent.putExtra("page_type", pageToInsert);

        startActivityForResult(album, activity, intent, 1050);
    }

    public SelectOneGalleryImageFragment openAlbumSelectOne(BaseActivity activity, Album album, int selectedPosition, Page pageAssociated, Page.Type pageToInsert, ArrayList<ComponentImage> componentImages) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SelectOneGalleryImageFragment fragment = SelectOneGalleryImageFragment.newInstance();
        fragment.setData(album, selectedPosition, pageAssociated, pageToInsert, componentImages);
        // Replaces whatever is in the albums container. commitAllowingStateLoss lets the commit
        // run even after the activity has saved its state, so the change may be lost on restore.
        ft.replace(R.id.albums_container, fragment);
        ft.addToBackStack("SelectFragment");
        ft.commitAllowingStateLoss();

        return fragment;
    }

    public void openInternetAlbumSelectMultiple(BaseActivity activity, Album album, int selectedPostion, long bookPk, boolean newBook) {
        Intent intent;
        if(album.getType() == Album.Type.FACEBOOK) {
            intent = new Intent(activity, FacebookAlbumsActivity.class);
        } else {
            intent = new Intent(activity, GooglePhotoAlbumsActivity.class);
        }

        intent.putExtra("selected_position", selectedPostion);
        intent.putExtra("album", album);
        intent.putExtra("is_editing_image", false);
        intent.putExtra("is_show_done_button", true);
        intent.putExtra("book_pk", bookPk);
        intent.putExtra("is_new_book", newBook);

        startActivityForResult(album, activity, intent, 10000);
    }

    private void startActivityForResult(Album album,BaseActivity activity, Intent intentOpen, int requestCode){
        // Google Photos albums start without a transition animation; other albums use the default
        // start.
        if (album.getType() == Album.Type.GOOGLE_PHOTO)
        {
            activity.startActivityForResultWithoutTransition(intentOpen, requestCode);
        }
        else
        {
            activity.startActivityForResult(intentOpen, requestCode);
        }
    }

    public SelectGalleryImagesFragment openAlbumSelectMultiple(BaseActivity activity, Album album, int selectedPosition, Book book) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SelectGalleryImagesFragment fragment = SelectGalleryImagesFragment.newInstance(album, book, selectedPosition);
        ft.replace(R.id.albums_container, fragment);
        ft.addToBackStack("SelectFragment");
        ft.commitAllowingStateLoss();

        return fragment;
    }

    public void returnSelectedImages(BaseActivity activity, Book book, List<LocalImage> list,  boolean newBook, int position){
        Intent returnIntent = new Intent();
        // The chosen images travel as one ArrayList extra, so the list passed in must be an
        // ArrayList or the cast throws.
        returnIntent.putExtra("selected_image_urls", (ArrayList<LocalImage>) list);

        // For a new book, the images go straight to a newly started book layout screen. Otherwise
        // they are returned, with the selected position, as the result to the activity that
        // started this one.
        if(newBook) {
            returnIntent.setClass(activity, BookLayoutActivity.class);
            returnIntent.putExtra("book_pk", book.getPk());
            returnIntent.putExtra("is_new_book", newBook);
            activity.startActivity(returnIntent);
        } else {
            returnIntent.putExtra("selected_position", position);
            returnIntent.putExtra("is_new_book", newBook);
            activity.setResult(Activity.RESULT_OK, returnIntent);
        }
        activity.finish();
    }

    public void returnSelectedImage(Activity activity, LocalImage selectedLocalImage, int selectedPosition, Page.Type pageType) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("selected_position", selectedPosition);
        returnIntent.putExtra("selected_local_image", selectedLocalImage);
        returnIntent.putExtra("page_type", pageType);

        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    public List<Album> sortAlbums(List<Album> list) {
        //put camera album to the first position if possible
        if(list != null && list.size() > 0) {
            // The first album named exactly "Camera" is moved to the front. The loop stops right
            // after the move, so the for-each never continues over the changed list.
            for(Album album : list) {
                if(album.getName().equals("Camera")) {
                    list.remove(album);
                    list.add(0, album);
                    break;
                }
            }
        }

        // check and remove empty albums in list
        List<Album> result = new ArrayList<>();
        if(list != null && list.size() > 0) {
            // Albums without images are left out of the returned list, while the argument list
            // keeps the reordering above.
            for(Album album : list) {
                List array = album.getListOfImages();
                if(array != null && array.size() > 0) {
                    result.add(album);
                }
            }
        }
        return result;
    }
}
