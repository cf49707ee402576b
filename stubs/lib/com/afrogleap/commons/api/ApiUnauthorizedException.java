/* Stand-in for the maker's client library (not served): one API error kind. */
package com.afrogleap.commons.api;

public class ApiUnauthorizedException extends ApiException {
    public ApiUnauthorizedException(String message) {
        super(message);
    }
}
