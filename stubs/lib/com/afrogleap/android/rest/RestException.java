/* Stand-in for the maker's client library (not served): a failed REST call. */
package com.afrogleap.android.rest;

public class RestException extends Exception {
    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
