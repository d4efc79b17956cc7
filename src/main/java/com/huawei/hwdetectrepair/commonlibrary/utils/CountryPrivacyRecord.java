/*
 * Holds one country's privacy statement values. The five constructor values are fixed once built;
 * the domain and the default flag can change afterwards through their setters.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

/**
 * The privacy statement data of one country (asset country_privacy.xml).
 */
public class CountryPrivacyRecord {
    private final String mLocale;
    private final String mCompany;
    private final String mAddress;
    private final String mOrganization;
    private final String mContactUsUrl;
    /**
     * Stays null until setDomain is called.
     */
    private String mDomain;
    /**
     * Starts true, so a record counts as the default until setIsDefaultCountryPrivacy(false) is
     * called.
     */
    private boolean mIsDefaultCountryPrivacy = true;

    /**
     * Stores each value as given, null included, with no checks.
     */
    public CountryPrivacyRecord(String locale, String company, String address, String organization,
            String contactUsUrl) {
        mLocale = locale;
        mCompany = company;
        mAddress = address;
        mOrganization = organization;
        mContactUsUrl = contactUsUrl;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getContactUsUrl() {
        return mContactUsUrl;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public void setIsDefaultCountryPrivacy(boolean isDefaultCountryPrivacy) {
        mIsDefaultCountryPrivacy = isDefaultCountryPrivacy;
    }
}
