/*
 * Holds one list entry for the screens: either a name with a url, or only an offer name. The other
 * constructor's fields stay null.
 */
package com.lannolix.bhaiaah;

public class DataList {

    private String name, url, offer_name;

    public DataList(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public DataList(String offer_name) {
        this.offer_name = offer_name;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getOffer_name() {
        return offer_name;
    }
}
