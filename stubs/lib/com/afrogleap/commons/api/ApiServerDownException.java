/* Stand-in for the maker's client library (not served): one API error kind. */
package com.afrogleap.commons.api;

public class ApiServerDownException extends ApiException {
    public ApiServerDownException(String message) {
        super(message);
    }
}
