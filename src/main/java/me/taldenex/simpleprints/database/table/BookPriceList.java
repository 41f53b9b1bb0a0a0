/*
 * Holds one price quote for a book order as a Jackson-mapped bean, nested inside an otherwise
 * empty serializable wrapper. Jackson fills BookPrice through the annotated setters from
 * snake_case JSON keys and writes it back through the annotated getters. The key on a getter and
 * on its setter must match, or a value is read under one name and written under another. The
 * derived checks (the order type tests and isEmpty) are marked @JsonIgnore, so they never become
 * JSON keys.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class BookPriceList implements Serializable {
    public static final long serialVersionUID = 1L;
    private static final String TAG = "BookPriceList";

    /**
     * All prices are floats in whatever unit the JSON supplies. None of the setters validate or
     * round, so negative or fractional values are kept exactly as read.
     */
    public static class BookPrice implements Serializable {
        public static final long serialVersionUID = 1L;
        private int mOrderType;
        private float mBasePrice;
        private float mDiscountPrice;
        private int mExtraPageCount;
        private float mExtraPagesPrice;
        private String mName;
        private float mQuantityPrice;
        private float mShippingPrice;
        private float mSingleExtraPagePrice;
        private float mTotalPrice;
        private float mSaleTax;
        private float paperUpgradePagePrice;
        private float giftBoxUpgradePrice;
        private float subtotalUpgradesPrice;
        private float referralCredit;

        /**
         * Neither accessor is annotated, so Jackson's default bean naming maps this list as
         * shippingOptionsList. Java serialization of a BookPrice also writes this list, so the
         * list and its elements must be Serializable for that to succeed.
         */
        private List<ShippingOptions> shippingOptionsList;

        @JsonProperty("order_type")
        public int getOrderType() {
            return mOrderType;
        }

        @JsonProperty("base_price")
        public float getBasePrice() {
            return mBasePrice;
        }

        @JsonProperty("number_of_extra_pages")
        public int getExtraPageCount() {
            return mExtraPageCount;
        }

        @JsonProperty("subtotal_extra_pages_price")
        public float getExtraPagesPrice() {
            return mExtraPagesPrice;
        }

        /**
         * Ignored on output only: the setter is bound to the JSON key name, so a name is read from
         * JSON but never written back when this object is serialized.
         */
        @JsonIgnore
        public String getName() {
            return mName;
        }

        @JsonProperty("subtotal_base_price")
        public float getQuantityPrice() {
            return mQuantityPrice;
        }

        @JsonProperty("subtotal_shipping_price")
        public float getShippingPrice() {
            return mShippingPrice;
        }

        @JsonProperty("single_extra_page_price")
        public float getSingleExtraPagePrice() {
            return mSingleExtraPagePrice;
        }

        @JsonProperty("subtotal_discount_price")
        public float getDiscountPrice() {
            return mDiscountPrice;
        }

        @JsonProperty("order_total_price")
        public float getTotalPrice() {
            return mTotalPrice;
        }

        @JsonProperty("subtotal_sale_tax")
        public float getSaleTax(){
            return mSaleTax;
        }

        /**
         * Order type 3 is the only value this test accepts. It is separate from isHardcover, so a
         * type-3 order reports false from isHardcover.
         */
        @JsonIgnore
        public boolean isHardcover1212(){
            return mOrderType == 3;
        }

        @JsonIgnore
        public boolean isHardcover() {
            return mOrderType == 1;
        }

        /**
         * Only type 0 counts as softcover. Any value other than 0, 1 or 3, such as 2, makes all
         * three type tests return false.
         */
        @JsonIgnore
        public boolean isSoftcover() {
            return mOrderType == 0;
        }

        @JsonProperty("paper_upgrade_page_price")
        public float getPaperUpgradePagePrice() {
            return paperUpgradePagePrice;
        }

        @JsonProperty("paper_upgrade_page_price")
        public void setPaperUpgradePagePrice(float paperUpgradePagePrice) {
            this.paperUpgradePagePrice = paperUpgradePagePrice;
        }

        @JsonProperty("gift_box_upgrade_price")
        public float getGiftBoxUpgradePrice() {
            return giftBoxUpgradePrice;
        }

        @JsonProperty("gift_box_upgrade_price")
        public void setGiftBoxUpgradePrice(float giftBoxUpgradePrice) {
            this.giftBoxUpgradePrice = giftBoxUpgradePrice;
        }

        @JsonProperty("subtotal_upgrades_price")
        public float getSubtotalUpgradesPrice() {
            return subtotalUpgradesPrice;
        }

        @JsonProperty("subtotal_upgrades_price")
        public void setSubtotalUpgradesPrice(float subtotalUpgradesPrice) {
            this.subtotalUpgradesPrice = subtotalUpgradesPrice;
        }

        /**
         * True only when the name is null or empty and the base, single extra page and discount
         * prices are all exactly zero. Totals, shipping and tax are not checked, so a price with a
         * null name, base 0 and total 12.5 still reports empty.
         */
        @JsonIgnore
        public boolean isEmpty() {
            return TextUtils.isEmpty(mName) &&
                    mBasePrice == 0 &&
                    mSingleExtraPagePrice == 0 &&
                    mDiscountPrice == 0;
        }

        @JsonProperty("order_type")
        public void setOrderType(int orderType) {
            this.mOrderType = orderType;
        }

        @JsonProperty("base_price")
        public void setBasePrice(float basePrice) {
            this.mBasePrice = basePrice;
        }

        @JsonProperty("number_of_extra_pages")
        public void setExtraPageCount(int extraPageCount) {
            this.mExtraPageCount = extraPageCount;
        }

        @JsonProperty("subtotal_extra_pages_price")
        public void setExtraPagesPrice(float extraPagesPrice) {
            this.mExtraPagesPrice = extraPagesPrice;
        }

        @JsonProperty("subtotal_discount_price")
        public void setDiscountPrice(float discountPrice) {
            this.mDiscountPrice = discountPrice;
        }

        @JsonProperty("name")
        public void setName(String name) {
            this.mName = name;
        }

        @JsonProperty("subtotal_base_price")
        public void setQuantityPrice(float quantityPrice) {
            this.mQuantityPrice = quantityPrice;
        }

        @JsonProperty("subtotal_shipping_price")
        public void setShippingPrice(float shippingPrice) {
            this.mShippingPrice = shippingPrice;
        }

        @JsonProperty("single_extra_page_price")
        public void setSingleExtraPagePrice(float singleExtraPagePrice) {
            this.mSingleExtraPagePrice = singleExtraPagePrice;
        }

        /**
         * Writes the same field as setExtraPageCount. If JSON carries both number_of_extra_pages
         * and subtotal_number_of_extra_pages, the field keeps whichever key Jackson applies last,
         * and only number_of_extra_pages is written back on output.
         */
        @JsonProperty("subtotal_number_of_extra_pages")
        public void setSubtotalExtraPageCount(int subtotalExtraPageCount) {
            this.mExtraPageCount = subtotalExtraPageCount;
        }

        @JsonProperty("order_total_price")
        public void setTotalPrice(float totalPrice) {
            this.mTotalPrice = totalPrice;
        }

        @JsonProperty("subtotal_sale_tax")
        public void setSaleTax(float saleTax){
            this.mSaleTax = saleTax;
        }

        /**
         * Not annotated, so Jackson uses the bean name referralCredit for this value in both
         * directions, unlike the snake_case keys above.
         */
        public float getReferralCredit() {
            return referralCredit;
        }

        public void setReferralCredit(float referralCredit) {
            this.referralCredit = referralCredit;
        }

        public List<ShippingOptions> getShippingOptionsList() {
            return shippingOptionsList;
        }

        public void setShippingOptionsList(List<ShippingOptions> shippingOptionsList) {
            this.shippingOptionsList = shippingOptionsList;
        }

        /**
         * Prints the raw fields, including the name that is left out of JSON output.
         */
        @Override
        public String toString() {
            return "BookPrice{" +
                    "mOrderType=" + mOrderType +
                    ", mBasePrice=" + mBasePrice +
                    ", mDiscountPrice=" + mDiscountPrice +
                    ", mExtraPageCount=" + mExtraPageCount +
                    ", mExtraPagesPrice=" + mExtraPagesPrice +
                    ", mName='" + mName + '\'' +
                    ", mQuantityPrice=" + mQuantityPrice +
                    ", mShippingPrice=" + mShippingPrice +
                    ", mSingleExtraPagePrice=" + mSingleExtraPagePrice +
                    ", mTotalPrice=" + mTotalPrice +
                    ", mSaleTax=" + mSaleTax +
                    ", paperUpgradePagePrice=" + paperUpgradePagePrice +
                    ", giftBoxUpgradePrice=" + giftBoxUpgradePrice +
                    ", subtotalUpgradesPrice=" + subtotalUpgradesPrice +
                    ", referralCredit=" + referralCredit +
                    ", shippingOptionsList=" + shippingOptionsList +
                    '}';
        }
    }
}
