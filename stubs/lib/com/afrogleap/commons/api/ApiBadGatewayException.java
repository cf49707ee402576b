/* Stand-in for the maker's client library (not served): one API error kind. */
package com.afrogleap.commons.api;

public class ApiBadGatewayException extends ApiException {
    public ApiBadGatewayException(String message) {
        super(message);
    }
}
