/*
 * Helpers for the page editor. They pick an editor fragment for a layout type, choose the starting
 * and selected page index in a list, and pick a denser layout when an image is dropped onto a
 * page. They also cap bitmap size by layout and name generated PNG files. The instance methods
 * keep no state.
 */
package me.taldenex.simpleprints.business;

import android.util.Log;

import java.util.List;

import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBaseFragment;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentFullPage;
import me.taldenex.simpleprints.util.ApplicationUtil;

public class PageEditorBusiness {
    public static final String TAG = PageEditorBusiness.class.getSimpleName();

    /**
     * Any exception from the type lookup is logged, and the full-page stitch fragment is returned
     * instead.
     */
    public static PageEditorBaseFragment getPageEditorFragmentByType(Page.Type value) {
        try {
            return Page.Type.getFragmentByType(value);
        } catch (Exception e) {
            Log.e(TAG, "getPageEditorFragmentByType", e);
            //always return 1 image view layout if app not had type
            return PageEditorStitchFragmentFullPage.newInstance();
        }
    }

    public static int getValueOfType(Page.Type type) {
        return Page.Type.getOrdinalOfType(type);
    }

    /**
     * Returns 1 when the upload-cover screen is shown, 2 when the list starts with a cover page,
     * and 1 otherwise. For example, if the screen is not shown and the first page has order 1, the
     * result is 2.
     */
    public int getStartedPagePosition(List<Page> pageList, boolean showUploadCoverPageScreen) {
        if (getStartPageIsCoverPage(showUploadCoverPageScreen)) {
            return 1;
        } else if (hasCoverPage(pageList)) {
            return 2;
        }

        return 1;
    }

    /**
     * A null first element is replaced by the second, so the list then needs at least two entries,
     * and that second entry must be non-null.
     */
    public boolean hasCoverPage(List<Page> pageList) {
        if (pageList != null && pageList.size() > 0) {
            Page page = pageList.get(0);
            if (page == null) {
                page = pageList.get(1);
            }
            // A page is treated as the cover when its order value is 1.
            if (page.getOrder() == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean getStartPageIsCoverPage(boolean showUploadCoverPageScreen) {
        return showUploadCoverPageScreen;
    }

    /**
     * Null entries are skipped. When no page matches, the result is 0, the same as a match at
     * index 0. A null list throws.
     */
    public int getSelectedPageById(List<Page> pageList, long editingPageId) {
        Page page;
        for (int i = 0; i < pageList.size(); i++) {
            page = pageList.get(i);
            if (page != null && page.getId() == editingPageId) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Maps the number of images already on a page to the next layout. For example, 3 gives
     * TWO_BY_TWO and 6 through 9 give THREE_BY_THREE. Zero, negatives and values above 9 give
     * FULL_PAGE.
     */
    public static Page.Type getNewTypeWhenDroppingAddedImage(int numberOfPageCurrentImage) {
        //convert from droppingCurrentImage
        switch (numberOfPageCurrentImage) {
            case 1:
                return Page.Type.ABOVE_AND_BELOW;
            case 2:
                return Page.Type.ONE_LEFT_TWO_RIGHT;
            case 3:
                return Page.Type.TWO_BY_TWO;
            case 4:
                return Page.Type.TWO_ABOVE_THREE_BELOW;
            case 5:
                return Page.Type.TWO_COLUMNS_THREE_ROWS;
            case 6:
                return Page.Type.THREE_BY_THREE;
            case 7:
                return Page.Type.THREE_BY_THREE;
            case 8:
                return Page.Type.THREE_BY_THREE;
            case 9:
                return Page.Type.THREE_BY_THREE;
            default:
                return Page.Type.FULL_PAGE;
        }
    }

    /**
     * Falls back to 3000 when the reported screen width is not positive. A null type throws at
     * ordinal().
     */
    public static int getMaxSizeOfBitmap(Page.Type type) {
        int widthOfScreen = ApplicationUtil.getWidthOfScreen();
        if (widthOfScreen <= 0) {
            widthOfScreen = 3000;
        }

        // cases are ordinals of Page.Type
        switch (type.ordinal()) {
            case 7:
                return widthOfScreen / 2;
            case 10:
                return widthOfScreen / 2;
            case 11:
                return widthOfScreen / 2;
            case 12:
                return widthOfScreen / 2;
            case 13:
                return widthOfScreen / 2;
            case 18:
                return widthOfScreen / 2;
            case 19:
                return widthOfScreen / 2;
            case 20:
                return widthOfScreen / 3;
            default:
                return widthOfScreen;

        }
    }

    /**
     * The name combines the current time in milliseconds with the page id, for example
     * TaldeNex_SimplePrints_<millis>_42.png for page 42. Two calls for the same page within the
     * same millisecond produce the same name.
     */
    public static String getGeneratedFileName(long pageId) {
        return "TaldeNex_SimplePrints_" +
                String.valueOf(System.currentTimeMillis()) + "_" +
                String.valueOf(pageId) + ".png";
    }
}
