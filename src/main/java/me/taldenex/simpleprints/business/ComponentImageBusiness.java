/*
 * Resolves the ordered component images that make up a page and decides whether a page's images
 * have changed, using the registered component image data source. getComponentImagesOfPage tries
 * three sources in turn: the page's in-memory list, then stored rows sorted by position, then a
 * single image built from the page itself. saveComponentImagesOfPage replaces the stored rows of a
 * page. isChangedComponentImages compares those stored rows with an edited list, so its answer
 * depends on what was last saved.
 */
package me.taldenex.simpleprints.business;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.ComponentImageDataSource;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class ComponentImageBusiness {
    public static final String TAG = "ComponentImageBusiness";
    /**
     * Looked up from the service registry when the object is created, so the data source must
     * already be registered before this class is instantiated.
     */
    private ComponentImageDataSource componentImageDataSource = (ComponentImageDataSource) ServiceRegistry.getService(ComponentImageDataSource.TAG);


    public List<ComponentImage> getComponentImagesOfPage(Page page) {
        // first check in memory
        List<ComponentImage> list = page.getComponentImages();
        // A non-empty in-memory list is returned as the same instance, unsorted and without
        // touching the database.
        if(list != null && list.size() > 0) {
            return list;
        }

        // check in local database
        list = componentImageDataSource.getComponentImagesOfPage(page.getId());
        List<ComponentImage> result;
        if(list != null && list.size() > 0) {
            // Stored rows are reordered by their position field before being returned.
            result = sortList(list);
        } else {
            // in case of there is no data in memory and local database
            // convert single page to list of component images
            ComponentImage componentImage = new ComponentImage();
            componentImage.setLocalUrl(page.getLocalUrl());
            componentImage.setServerUrl(page.getBaseURL());
            componentImage.setOrientation(page.getLocalOrientation());
            componentImage.setPageId(page.getId());
            componentImage.setCropRect(page.getCropRect());

            result = new ArrayList<>();
            // The built image is kept only when it yields a display link, so a page with no usable
            // URLs gives an empty list rather than null.
            if(!TextUtils.isEmpty(componentImage.getDisplayImageLink())) {
                result.add(componentImage);
            }
        }

        return result;
    }

    /**
     * The checks run from coarse to detailed: single-image status, page type, image count, then
     * crop, orientation, pivot and zoom of each image. The first difference found returns true.
     */
    public boolean isChangedComponentImages(Page oldPage, Page newPage, List<ComponentImage> componentImages) {
        if(oldPage.isSingleImage() && newPage.isSingleImage()) {
            String oldUrl = oldPage.getBaseURL();
            // An old single-image page with an empty base URL always counts as changed.
            return TextUtils.isEmpty(oldUrl) || !oldUrl.equals(newPage.getBaseURL());
        }

        if(oldPage.isSingleImage() && !newPage.isSingleImage()) {
            return true;
        }

        if(!oldPage.isSingleImage() && newPage.isSingleImage()) {
            return true;
        }

        if(newPage.getType() != oldPage.getType()) {
            return true;
        }

        List<ComponentImage> list = componentImageDataSource.getComponentImagesOfPage(newPage.getId());

        // When nothing is stored for the page and the edited list holds exactly one image, only
        // the base URL decides the answer.
        if((list == null || list.size() == 0) && componentImages.size() == 1) {
            return !oldPage.getBaseURL().equals(newPage.getBaseURL());
        }

        if(list == null || list.size() != componentImages.size()) {
            return true;
        }

        // Images are paired by index, in the order the data source returns them, so the same
        // images in a different order report a change.
        for(int i = 0; i < list.size(); i++) {
            ComponentImage oldComponentImage = list.get(i);
            ComponentImage newComponentImage = componentImages.get(i);

            // check crop rect
            if(!oldComponentImage.getCropRect().equals(newComponentImage.getCropRect())) {
                return true;
            }

            // check orientation
            if(oldComponentImage.getOrientation() != newComponentImage.getOrientation()) {
                return true;
            }

            // check pivot x
            if(oldComponentImage.getPivotX()!= newComponentImage.getPivotX()) {
                return true;
            }

            // check pivot y
            if(oldComponentImage.getPivotY() != newComponentImage.getPivotY()) {
                return true;
            }

            // check zoom factor
            if(oldComponentImage.getZoomFactor() != newComponentImage.getZoomFactor()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Scans for each position from 0 to 8 and takes the first image with that position. For
     * positions 2, 0, 5 the result is ordered 0, 2, 5. A repeated position keeps only its first
     * image, and positions outside 0 to 8 are dropped.
     */
    private List<ComponentImage> sortList(List<ComponentImage> oldList) {
        List<ComponentImage> newList = new ArrayList<>();
        for (int index = 0; index < 9; index++) {
            for (int i = 0; i < oldList.size(); i++) {
                if(oldList.get(i).getPosition() == index) {
                    newList.add(oldList.get(i));
                    break;
                }
            }
        }
        return newList;
    }

    /**
     * Replaces rather than merges: all stored rows of the page are deleted first, so null or an
     * empty list just clears the page. Each inserted image has its page id overwritten with
     * pageId.
     */
    public void saveComponentImagesOfPage(List<ComponentImage> componentImages, long pageId) {
        // delete all component images assigned to the page in the local database
        componentImageDataSource.deleteComponentImagesOfPage(pageId);

        // insert to local database
        if(componentImages != null && componentImages.size() > 0) {
            for(ComponentImage componentImage : componentImages) {
                componentImage.setPageId(pageId);
                componentImageDataSource.createComponentImage(componentImage);
            }
        }
    }
}
