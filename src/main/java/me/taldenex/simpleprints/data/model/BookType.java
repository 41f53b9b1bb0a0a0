/*
 * Pairs one of three cover formats with a numeric product id, which the constructor fixes, and
 * derives a gift box id and an 8-inch check from the format. setType changes only the format and
 * leaves productId as it was, and setProductId changes only the id, so after either setter the two
 * fields are no longer derived from each other.
 */
package me.taldenex.simpleprints.data.model;

import java.io.Serializable;

public class BookType implements Serializable {
    private static final String TAG = BookType.class.getSimpleName();

    public enum Type {
        HARD_COVER_12_12, HARD_COVER_8_8, SOFT_COVER_8_8
    }

    private Type type;
    private int productId;

    public BookType(Type type) {
        this.type = type;
        // HARD_COVER_12_12 maps to 3, HARD_COVER_8_8 to 1 and SOFT_COVER_8_8 to 0. A null type
        // makes this switch throw NullPointerException before any branch runs.
        switch (this.type) {
            case HARD_COVER_12_12:
                productId = 3;
                break;
            case HARD_COVER_8_8:
                productId = 1;
                break;
            case SOFT_COVER_8_8:
                productId = 0;
                break;
            default:
                productId = -1;
        }
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getGiftBoxId() {
        // Only the 12x12 hard cover gets 10001. Every other type, null included, gets 10000.
        if (type == Type.HARD_COVER_12_12) {
            return 10001;
        }
        return 10000;
    }

    public boolean is8InchBook() {
        return type == Type.HARD_COVER_8_8 || type == Type.SOFT_COVER_8_8;
    }

    @Override
    public String toString() {
        return "BookType{" +
                "type=" + type +
                '}';
    }
}
