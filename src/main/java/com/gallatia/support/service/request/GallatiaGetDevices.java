/*
 * Downloads the device list with Google HTTP Client and replaces the locally stored devices with
 * it. A stored ETag, keyed by getUniqueKey, is sent as If-None-Match, and the new ETag from each
 * response is saved for the next call. The result is true on success or a 304, and false on any
 * other failure.
 */
package com.gallatia.support.service.request;

import android.content.ContentProviderOperation;

import com.afrogleap.commons.api.pojo.Etag;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.gallatia.support.BuildConstants;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.service.spice.AFLGoogleHttpClientSpiceService;
import com.gallatia.support.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GallatiaGetDevices extends GoogleHttpClientSpiceRequest<Boolean> {

    private static final String TAG = "GallatiaGetDevices";

    private static final String ENDPOINT = "/v1/devices";

    /**
     * Holds the single accept type, set as a list-valued header.
     */
    private List accepts = new ArrayList();

    public GallatiaGetDevices() {
        super(Boolean.class);
		accepts.add("application/json");
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
		boolean status = true;
		try {
			Logger.D(TAG, "loadDataFromNetwork");
			HttpRequestFactory requestFactory = AFLGoogleHttpClientSpiceService.createRequestFactory();
			HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(BuildConstants.getRemoteApiUrl() + ENDPOINT));
			request.getHeaders().set("appid", "YOUR_APP_ID");
			request.getHeaders().set("accept", accepts);

			final Etag etag = getEtag();
			// An empty stored key means there is no earlier ETag, so the request goes out
			// unconditional.
			if (!etag.getKey().isEmpty()) {
				final List list = new ArrayList();
				list.add(etag.getKey());
				request.getHeaders().set("If-None-Match", list);
			}
			// With the client's default settings a non-2xx reply, including 304, throws
			// HttpResponseException and lands in the catch below.
			final HttpResponse response = request.execute();

			saveEtag(response.getHeaders().getETag());
			Logger.D(TAG, "Parsing data");
			// Read response and deserialize the list of devices
			Device.DeviceList parsedDevices = new Gson().fromJson(response.parseAsString(), Device.DeviceList.class);
			Logger.D(TAG, "Device count: " + parsedDevices.size());
			// An empty list leaves the stored devices untouched. Otherwise one batch deletes every
			// device row and then inserts each parsed device, so the table mirrors the response.
			if(!parsedDevices.isEmpty()) {
				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

				operationList.add(ContentProviderOperation.newDelete(SupportAppContentProvider.DevicesContract.CONTENT_URI).build());
				Logger.D(TAG, "adding devices");
				for (Device device : parsedDevices) {
					Logger.D(TAG, device.toString());
					operationList.add(ContentProviderOperation
							.newInsert(SupportAppContentProvider.DevicesContract.CONTENT_URI)
							.withValues(device.toContentValues())
							.build());
				}

				SupportApp.getInstance().getContentResolver().applyBatch("com.gallatia.support.db.SupportAppContentProvider", operationList);
				// Tells observers of the raw-query URI that the data changed.
				SupportApp.getInstance().getContentResolver().notifyChange(SupportAppContentProvider.CONTENT_URI_RAW_QUERY, null);
			}
		} catch(Exception ex) {

			// A 304 keeps status true and leaves stored data as it is. Any other exception is
			// logged and makes the result false.
			if (ex instanceof HttpResponseException && ((HttpResponseException) ex).getStatusCode() == AFLRetrofitSpiceRequest.HTTP_STATUS_OK_NOTHING_CHANGED) {
				// nothing changed
			} else {
				Logger.E(TAG, ex.getMessage(), ex);
				status = false;
			}
		}
		return status;
    }

    private void saveEtag(String eTag) {
		SupportApp.getInstance().saveEtag(new Etag(getUniqueKey(), eTag));
    }

	private Etag getEtag() {
		return SupportApp.getInstance().getEtag(getUniqueKey());
	}

    /**
     * Fixed key, so one device-list ETag is stored app-wide.
     */
    public String getUniqueKey() {
        return "get_devices_cache";
    }
}
