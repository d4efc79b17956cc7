/*
 * Holds the camera OTP configuration deserialised from JSON: a list of country groups whose
 * SerializedName annotations map JSON keys to fields. CamOtpHandler.checkIfEnabled turns the OTP
 * check on when any group is enabled and lists both the device's country and its product.
 */
package com.huawei.detectrepair.detectionengine.detections.function.camera;

import com.huawei.gson.annotations.SerializedName;

import java.util.List;

/**
 * Camera OTP configuration
 *
 */
public class CameraOtpConfig {
    /**
     * This stays null when the JSON has no countryGroups key, and checkIfEnabled treats that as
     * disabled.
     */
    @SerializedName("countryGroups")
    private List<Item> mCountryGroups;

    public List<Item> getCountryGroups() {
        return mCountryGroups;
    }

    public void setCountryGroups(List<Item> countryGroups) {
        mCountryGroups = countryGroups;
    }

    /**
     * One group entry. In CamOtpHandler only enabled, products and countries are read; id, name
     * and description are carried along as data.
     */
    public static class Item {
        @SerializedName("id")
        private String mId;
        @SerializedName("name")
        private String mName;
        /**
         * A missing enabled key leaves the Java default of false, so that group never turns the
         * check on.
         */
        @SerializedName("enabled")
        private boolean mEnabled;
        @SerializedName("products")
        private List<String> mProducts;
        @SerializedName("countries")
        private List<String> mCountries;
        @SerializedName("description")
        private String mDescription;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        public List<String> getProducts() {
            return mProducts;
        }

        public void setProducts(List<String> products) {
            mProducts = products;
        }

        public List<String> getCountries() {
            return mCountries;
        }

        public void setCountries(List<String> countries) {
            mCountries = countries;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }
    }
}
