/*
 * Wraps a paper grade, STANDARD or PREMIUM, and converts between it and the lowercase strings
 * "standard" and "premium". The string constructor falls back to STANDARD for anything it does not
 * match exactly, and getTypeString maps the enum back to its string, so only the exact string
 * "premium" survives a round trip as PREMIUM.
 */
package me.taldenex.simpleprints.data.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PaperType implements Serializable {
    public enum Type {
        STANDARD, PREMIUM;

        /**
         * Indexes by ordinal, so 0 gives STANDARD and 1 gives PREMIUM. Any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Type fromInt(int value) {
            return Type.values()[value];
        }
    }

    private final String STANDARD_STRING = "standard";
    private final String PREMIUM_STRING = "premium";

    private Type type;

    /**
     * @param typeString String "standard" or "premium"
     */
    public PaperType(String typeString) {
        // Null, empty and unrecognised strings all resolve to STANDARD. Matching is
        // case-sensitive, so "Premium" also becomes STANDARD.
        if (TextUtils.isEmpty(typeString)) {
            this.type = Type.STANDARD;
        } else {
            if (typeString.equals(STANDARD_STRING)) {
                this.type = Type.STANDARD;
            } else if (typeString.equals(PREMIUM_STRING)) {
                this.type = Type.PREMIUM;
            } else {
                this.type = Type.STANDARD;
            }
        }
    }

    public PaperType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTypeString() {
        String typeString;
        // A null type throws NullPointerException here, and toString reaches the same switch
        // through its call to this method.
        switch (type) {
            case PREMIUM:
                typeString = PREMIUM_STRING;
                break;
            case STANDARD:
            default:
                typeString = STANDARD_STRING;
                break;
        }
        return typeString;
    }

    @Override
    public String toString() {
        return "PaperType{" +
                "type=" + getTypeString() +
                '}';
    }
}
