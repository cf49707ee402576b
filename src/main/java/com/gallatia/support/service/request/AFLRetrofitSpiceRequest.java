/*
 * Base class for Retrofit-backed RoboSpice requests that share HTTP status constants, an ETag
 * holder and a retry policy with zero retries. Subclasses supply getUniqueKey, which names the
 * stored ETag. checkHttpStatusCode maps a Retrofit Response to success, false or a typed
 * ApiException, and on 200 stores the response ETag through SupportApp.
 */
package com.gallatia.support.service.request;

import com.afrogleap.commons.api.ApiBadGatewayException;
import com.afrogleap.commons.api.ApiException;
import com.afrogleap.commons.api.ApiMethodNotAllowedException;
import com.afrogleap.commons.api.ApiNothingToUpdateException;
import com.afrogleap.commons.api.ApiResourceNotFoundException;
import com.afrogleap.commons.api.ApiServerDownException;
import com.afrogleap.commons.api.ApiUnauthorizedException;
import com.afrogleap.commons.api.pojo.Etag;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;
import com.gallatia.support.SupportApp;

import retrofit.client.Header;
import retrofit.client.Response;

public abstract class AFLRetrofitSpiceRequest<B, T> extends RetrofitSpiceRequest<B, T> {

	public static final int HTTP_STATUS_OK = 200;

	public static final int HTTP_STATUS_OK_CREATED = 201;

	public static final int HTTP_STATUS_OK_NO_CONTENT = 204;

	public static final int HTTP_STATUS_OK_PAGINATION = 206;

	public static final int HTTP_STATUS_OK_NOTHING_CHANGED = 304;

	public static final int HTTP_STATUS_KO_BAD_REQUEST = 400;

	public static final int HTTP_STATUS_KO_UNAUTHORIZED = 401;

	public static final int HTTP_STATUS_KO_UNAUTHORIZED2 = 403;

	public static final int HTTP_STATUS_KO_NOT_FOUND = 404;

	public static final int HTTP_STATUS_KO_METHOD_NOT_ALLOWED = 405;

	public static final int HTTP_STATUS_KO_SERVER_DOWN = 500;

	public static final int HTTP_STATUS_KO_BAD_GATEWAY = 502;

	// Policy that never retries a failed request
	protected RetryPolicy noRetryPolicy = new RetryPolicy() {
		@Override
		public int getRetryCount() {
			return 0;
		}

		@Override
		public void retry(SpiceException e) {

		}

		@Override
		public long getDelayBeforeRetry() {
			return 5000;
		}
	};

	protected Etag responseEtag;

	public Etag getResponseEtag() {
		return responseEtag;
	}

	public void setResponseEtagSha1(String etagSHA1) {
		// The ETag is keyed by the subclass's getUniqueKey, so two requests with the same key
		// share one stored tag.
		this.responseEtag = new Etag(getUniqueKey(), etagSHA1);
	}

	public abstract String getUniqueKey();

	public AFLRetrofitSpiceRequest(Class clazz, Class interfaze) {
		super(clazz, interfaze);
	}

	/**
	 * Returns true for 200, 201, 204 and 206, and false for 400 and for any status not listed. It
	 * throws for the other listed codes, and a null response counts as a 504 server-down error.
	 */
	public static boolean checkHttpStatusCode(Response response, Etag etag) throws ApiException {
		if (response == null)
			throw new ApiServerDownException("Status: 504");
		switch (response.getStatus()) {
			case HTTP_STATUS_OK:
				// A null etag skips storage. Otherwise each header named exactly "ETag"
				// (case-sensitive) overwrites the key and is saved.
				if (etag != null) {
					for ( Header t : response.getHeaders()) {
						if (t != null && t.getName() != null && t.getName().equals("ETag")) {
							etag.setKey(t.getValue());
							SupportApp.getInstance().saveEtag(etag);
						}
					}
				}
			// There is no break above: a 200 falls through to here and returns true after the ETag
			// step.
			case HTTP_STATUS_OK_PAGINATION:
			case HTTP_STATUS_OK_NO_CONTENT:
			case HTTP_STATUS_OK_CREATED:
				return true;
			case HTTP_STATUS_KO_BAD_REQUEST:
				return false;
			case HTTP_STATUS_KO_UNAUTHORIZED:
				throw new ApiUnauthorizedException("Unauthorized");
			case HTTP_STATUS_KO_UNAUTHORIZED2:
				throw new ApiUnauthorizedException("Unauthorized");
			case HTTP_STATUS_KO_NOT_FOUND:
				throw new ApiResourceNotFoundException("Not found");
			case HTTP_STATUS_KO_METHOD_NOT_ALLOWED:
				throw new ApiMethodNotAllowedException("Method not allowed");
			case HTTP_STATUS_KO_SERVER_DOWN:
				throw new ApiServerDownException("Status: " + HTTP_STATUS_KO_SERVER_DOWN);
			case HTTP_STATUS_KO_BAD_GATEWAY:
				throw new ApiBadGatewayException("Status: " + HTTP_STATUS_KO_BAD_GATEWAY);
			// 304 is thrown rather than returned, so callers can tell an unchanged resource from a
			// success.
			case HTTP_STATUS_OK_NOTHING_CHANGED:
				throw new ApiNothingToUpdateException("304: Same etag");
		}
		// Reached by any status without a case, for example 302 or 503.
		return false;
	}

}
