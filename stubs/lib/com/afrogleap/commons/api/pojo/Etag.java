/* Stand-in for the maker's client library (not served): an ETag stored under a name. */
package com.afrogleap.commons.api.pojo;

public class Etag {

    private final String name;
    private String key;

    public Etag(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
