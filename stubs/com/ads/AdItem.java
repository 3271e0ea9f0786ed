/** Stand-in for the ad service's com.ads.AdItem: one promoted app, read from JSON with Gson. name is its Play package id. */
package com.ads;

public class AdItem {
    private String name;
    private String imageUrl;
    private String category;
    private String description;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }
}
