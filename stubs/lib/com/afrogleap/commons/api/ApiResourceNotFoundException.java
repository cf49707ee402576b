/* Stand-in for the maker's client library (not served): one API error kind. */
package com.afrogleap.commons.api;

public class ApiResourceNotFoundException extends ApiException {
    public ApiResourceNotFoundException(String message) {
        super(message);
    }
}
