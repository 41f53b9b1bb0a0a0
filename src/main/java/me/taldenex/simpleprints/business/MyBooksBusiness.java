/*
 * Works out how many rows a books archive list has and which view type each row uses. Up to three
 * notification rows (get-free-book, holiday delivery, order completed) can come before the book
 * rows. The counting and view-type methods take the same visibility flags, so callers must pass
 * matching values to keep row counts and types in step. No state is kept.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;

import java.util.List;

import me.taldenex.simpleprints.database.table.Book;

public class MyBooksBusiness {
    public static final String TAG = MyBooksBusiness.class.getSimpleName();

    /**
     * View type codes returned by the getViewHolidayDelivery methods.
     */
    public static final int ORDER_COMPLETED_NOTIFICATION_TYPE = 1;
    public static final int BOOK_TYPE = 2;
    public static final int HOLIDAY_DELIVERY_NOTIFICATION_TYPE = 3;

    public MyBooksBusiness(Context context) {

    }

    /**
     * The holiday row counts when its flag is false, while the order-completed row counts when its
     * flag is true. Example: free-book shown, holiday flag false, order flag true and 3 books
     * gives 1 + 1 + 1 + 3 = 6.
     */
    public int getItemCountOnBooksArchive(boolean removeHolidayDeliveryNotification, boolean removeShowingOrderCompletedNotificationItem,
                                          boolean hasShowingGetFreeBookNotification, List<Book> bookList) {
        int count = 0;
        if (hasShowingGetFreeBookNotification) {
            count++;
        }

        if (!removeHolidayDeliveryNotification) {
            count += 1;
        }

        if (removeShowingOrderCompletedNotificationItem) {
            count += 1;
        }

        // A null book list counts as zero books.
        if (bookList != null) {
            count += bookList.size();
        }
        return count;
    }

    public int getReferralNotificationItemCount(boolean hasShowingGetFreeBookNotification) {
        int count = 0;
        if (hasShowingGetFreeBookNotification) {
            count++;
        }
        return count;
    }

    /**
     * Used when the holiday row is shown. With the free-book row present, holiday sits at position
     * 1 and order completed at 2, and position 0 falls to default and yields BOOK_TYPE. Without
     * it, everything shifts down by one.
     */
    public int getViewHolidayDeliveryNotificationOn(int position, boolean removeShowingOrderCompletedNotificationItem, boolean hasShowingGetFreeBookNotification) {
        if (hasShowingGetFreeBookNotification) {
            switch (position) {
                case 1:
                    return HOLIDAY_DELIVERY_NOTIFICATION_TYPE;
                case 2:
                    if (removeShowingOrderCompletedNotificationItem) {
                        return ORDER_COMPLETED_NOTIFICATION_TYPE;
                    } else {
                        return BOOK_TYPE;
                    }
                default:
                    return BOOK_TYPE;
            }
        } else {
            switch (position) {
                case 0:
                    return HOLIDAY_DELIVERY_NOTIFICATION_TYPE;
                case 1:
                    if (removeShowingOrderCompletedNotificationItem) {
                        return ORDER_COMPLETED_NOTIFICATION_TYPE;
                    } else {
                        return BOOK_TYPE;
                    }
                default:
                    return BOOK_TYPE;

            }
        }
    }

    /**
     * Used when there is no holiday row. The order-completed row, when its flag is true, takes
     * position 1 after a free-book row, or position 0 otherwise. Every other position yields
     * BOOK_TYPE.
     */
    public int getViewHolidayDeliveryNotificationOff(int position, boolean removeShowingOrderCompletedNotificationItem, boolean hasShowingGetFreeBookNotification) {
        if (hasShowingGetFreeBookNotification) {
            switch (position) {
                case 1:
                    if (removeShowingOrderCompletedNotificationItem) {
                        return ORDER_COMPLETED_NOTIFICATION_TYPE;
                    } else {
                        return BOOK_TYPE;
                    }
                default:
                    return BOOK_TYPE;
            }
        } else {
            if (position == 0) {
                if (removeShowingOrderCompletedNotificationItem) {
                    return ORDER_COMPLETED_NOTIFICATION_TYPE;
                } else {
                    return BOOK_TYPE;
                }
            } else
                return BOOK_TYPE;

        }
    }

}
