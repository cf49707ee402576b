/* Stand-in for the maker's client library (not served): one API error kind. */
package com.afrogleap.commons.api;

public class ApiNothingToUpdateException extends ApiException {
    public ApiNothingToUpdateException(String message) {
        super(message);
    }
}
