/*
 * Holds one shipping choice with its id, display name, price and delivery text.
 * convertStringIdToInt maps the string id to the numeric code used elsewhere.
 */
package me.taldenex.simpleprints.database.table;

import java.io.Serializable;

public class ShippingOptions implements Serializable {
    private String id;
    private String name;
    private double price;
    private String deliverBy;

    public ShippingOptions(String id, String name, double price, String deliverBy) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.deliverBy = deliverBy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDeliverBy() {
        return deliverBy;
    }

    public void setDeliverBy(String deliverBy) {
        this.deliverBy = deliverBy;
    }

    /**
     * Comparison is exact and case-sensitive: "standard" gives 0, "expedited" 1 and "rush" 2. A
     * null id or any other text, such as "Rush", also gives 0.
     */
    public int convertStringIdToInt() {
        if (id == null) {
            return 0;
        } else if (id.equals("standard")) {
            return 0;
        } else if (id.equals("expedited")) {
            return 1;
        } else if (id.equals("rush")) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "ShippingOptions{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", deliverBy='" + deliverBy + '\'' +
                '}';
    }
}
