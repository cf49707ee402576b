/* Stand-in for the maker's client library (not served): base of the API errors. */
package com.afrogleap.commons.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
