/*
 * Records a pair of from and to positions with no range or equality checks, and prints them as a
 * bracketed pair: MovePage(2, 5) prints [2;5].
 */
package me.taldenex.simpleprints.database.table;

import java.io.Serializable;

public class MovePage implements Serializable {
    private static final String TAG = "MovePage";

    private int mFromPosition;
    private int mToPosition;

    public MovePage(int fromPosition, int toPosition) {
        this.mFromPosition = fromPosition;
        this.mToPosition = toPosition;
    }

    public void setFromPosition(int fromPosition) {
        this.mFromPosition = fromPosition;
    }

    public int getFromPosition() {
        return mFromPosition;
    }

    public void setToPosition(int toPosition) {
        this.mToPosition = toPosition;
    }

    public int getToPosition() {
        return mToPosition;
    }

    @Override
    public String toString() {
        return "[" + mFromPosition + ";" + mToPosition + "]";
    }
}
