/*
 * Pairs a left and a right Page with an index, so two facing pages can be handled together. It
 * holds only references and adds no logic beyond a toString like "3 : left -- right".
 */
package me.taldenex.simpleprints.database.table;

public class TwoPages {
    private static final String TAG = TwoPages.class.getSimpleName();

    private int mIndex;
    private Page mLeftPage;
    private Page mRightPage;

    public TwoPages(Page left, Page right, int index) {
        mLeftPage = left;
        mRightPage = right;
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public Page getLeftPage() {
        return mLeftPage;
    }

    public void setLeftPage(Page page) {
        mLeftPage = page;
    }

    public Page getRightPage() {
        return mRightPage;
    }

    public void setRightPage(Page page) {
        mRightPage = page;
    }

    @Override
    public String toString() {
        return mIndex + " : " + mLeftPage + " -- " + mRightPage;
    }
}
