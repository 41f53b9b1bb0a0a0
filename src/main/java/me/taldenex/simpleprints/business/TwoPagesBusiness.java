/*
 * Builds and edits the list of TwoPages rows that lays out a book as spreads.
 * getTwoPagesListOfBook turns a book into a cover row, a blank row and then rows of two
 * consecutive pages, numbered from one. addRow and removeRow append or drop the last row in place
 * and return the same list. getRemovedLeftPage and getRemovedRightPage read the last row, so
 * callers use them before removeRow. getTypeByPosition maps a row index to the same cover, blank
 * and normal pattern.
 */
package me.taldenex.simpleprints.business;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.TwoPages;

public class TwoPagesBusiness {

    public static final String TAG = TwoPagesBusiness.class.getSimpleName();

    public static ArrayList<TwoPages> addRow(ArrayList<TwoPages> twoPageList){
        // Rows are numbered from one, so the new row takes the next number: a list of 4 rows gains
        // row 5.
        int size = twoPageList.size() + 1;
        TwoPages row = new TwoPages(null,null, size);
        twoPageList.add(row);

        return twoPageList;
    }


    /**
     * Get pages count of the book layout.
     *
     * @param book pages count of this book will be returned.
     * @param oldList pages list before changing.
     * @return pages count of the book layout.
     */
    private int getPageCountOfBookLayout(Book book, List<TwoPages> oldList){

        // Inverts the row layout: subtract the cover and blank rows, count two pages per row, then
        // add the cover. For example, 5 old rows give (5-2)*2+1 = 7. An empty old list gives -3,
        // so the book's own count wins.
        int oldPageCount = (oldList.size() -2) *2 +1;

        int pageCount = book.getPageCount();
        // Taking the larger count keeps rows that were added beyond the book's pages when the list
        // is rebuilt.
        return Math.max(pageCount, oldPageCount);
    }

    public static Page getRemovedLeftPage(ArrayList<TwoPages> twoPageList){
        Page leftPage = null;

        if (twoPageList != null){
            int lastElement = twoPageList.size() -1;

            // Expects a non-empty list; the last row is the one removeRow will drop.
            leftPage = twoPageList.get(lastElement).getLeftPage();
        }

        return leftPage;
    }

    public static Page getRemovedRightPage(ArrayList<TwoPages> twoPageList){
        Page rightPage = null;

        if (twoPageList != null){
            int lastElement = twoPageList.size() -1;

            rightPage = twoPageList.get(lastElement).getRightPage();
        }

        return rightPage;
    }

    public static TYPE getTypeByPosition(int position){
        // Matches getTwoPagesListOfBook: row 0 holds the cover, row 1 is blank, and every later
        // row holds two pages.
        if (position == 0){
            return TYPE.COVER_PAGE;
        } else if (position == 1){
            return TYPE.BLANK_PAGES;
        } else{
            return TYPE.NORMAL_PAGES;
        }
    }

    public ArrayList<TwoPages> getTwoPagesListOfBook(Book book, List<TwoPages> oldList){
        ArrayList<TwoPages> list = new ArrayList<>();

        int indexOfPage = 1;
        Page coverPage, firstPage, secondPage;
        int pageCount = getPageCountOfBookLayout(book, oldList);
        int indexOfRow = 1;
        // Trace for 4 pages: page 1 yields rows 1 and 2, pages 2 and 3 yield row 3, pages 4 and 5
        // yield row 4, and the loop ends at 6. An even count thus also requests the order just
        // past it.
        while (indexOfPage <= pageCount){
            if (indexOfPage == 1){
                coverPage = book.getPageByOrder(1);
                // The cover row is followed by a blank row.
                list.add(new TwoPages(coverPage, null, indexOfRow++));
                list.add(new TwoPages(null, null, indexOfRow++));
                indexOfPage++;
            } else {
                firstPage = book.getPageByOrder(indexOfPage++);
                secondPage = book.getPageByOrder(indexOfPage++);


                list.add(new TwoPages(firstPage, secondPage, indexOfRow++));
            }


        }

        return list;
    }

    public static ArrayList<TwoPages> removeRow(ArrayList<TwoPages> twoPageList){
        if (twoPageList != null) {

            int size = twoPageList.size();

            // Expects at least one row; the list is changed in place.
            twoPageList.remove(size - 1);
        }

        return twoPageList;
    }


    public enum TYPE{
        COVER_PAGE(0),
        BLANK_PAGES(1),
        NORMAL_PAGES(2);

        /**
         * Equals the row index that getTypeByPosition maps to this type, with 2 and beyond all
         * NORMAL_PAGES.
         */
        private final int value;

        TYPE(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }



    }

}
