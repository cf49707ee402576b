/* Stand-in for the maker's client library (not served): one API error kind. */
package com.afrogleap.commons.api;

public class ApiMethodNotAllowedException extends ApiException {
    public ApiMethodNotAllowedException(String message) {
        super(message);
    }
}
