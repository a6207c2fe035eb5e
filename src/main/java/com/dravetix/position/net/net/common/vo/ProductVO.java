/*
 * Product row parsed from productList, with a client-side checked flag for selection.
 */
package com.dravetix.position.net.net.common.vo;

import java.util.ArrayList;
import java.util.List;

public class ProductVO {

    private long id;
    private float price;
    private float oldPrice;
    private List<ProductFeatureVO> productFeatures;
    /**
     * Client-only selection flag.
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }

    public float getOldPrice() {
        return oldPrice;
    }

    /**
     * Replaces a missing list with an empty one stored in the field, so callers never get null.
     */
    public List<ProductFeatureVO> getProductFeatures() {
        if (productFeatures == null) {
            productFeatures = new ArrayList<>();
        }
        return productFeatures;
    }

    /**
     * The field is transient, so Gson neither reads nor writes it, and it is false after parsing.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
