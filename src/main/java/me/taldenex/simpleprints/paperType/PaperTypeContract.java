/*
 * Declares how the paper-type presenter talks to its two views: the fragment with the image
 * carousel and paper list, and the detail dialog. Each view receives its presenter through
 * setPresenter. The presenter drives drawing, carousel auto-swipe and selection.
 */
package me.taldenex.simpleprints.paperType;

import androidx.fragment.app.FragmentManager;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.data.model.PaperType;

public interface PaperTypeContract {

    interface View extends BaseView<Presenter> {

        void drawImagesViewPager();

        /**
         * weightSum is the number the fragment divides the screen width by to size each paper row.
         */
        void setWeighSumOfPaperListLayout(int weightSum);

        void drawPaperType(PaperType paperType);

        int getCurrentItemOfViewPager();

        int getSizeOfViewPager();

        void setCurrentImage(int currentItem);

        void selectPaperType(PaperType paperType);
    }

    interface Presenter extends BasePresenter {

        void loadListOfPaperTypes();

        void loadSelectedPaperType();

        void autoSwipeImages();

        void showPaperTypeDialog(PaperType paperType);

        void selectPaperType(PaperType paperType);

        PaperType getSelectedPaperType();

        void stopAutoSwipe();
    }

    interface PaperTypeDialog extends BaseView<Presenter> {

        void showDialog(FragmentManager childFragmentManager, PaperType paperType);
    }
}
