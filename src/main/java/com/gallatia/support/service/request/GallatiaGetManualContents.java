/*
 * Downloads one device's manual in one language and rewrites the local pages table from it. If no
 * device JSON is saved in shared preferences, the device record is fetched and saved first. The
 * manual request may carry a stored ETag, and the ids and titles of the three root sections go to
 * shared preferences. The parsed manual is returned; on a 304 it is marked up to date, and on any
 * other failure the result is null.
 */
package com.gallatia.support.service.request;

import android.content.ContentProviderOperation;
import android.support.v4.util.Pair;
import android.text.TextUtils;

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
import com.gallatia.support.bo.DeviceManual;
import com.gallatia.support.bo.Page;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.service.spice.AFLGoogleHttpClientSpiceService;
import com.gallatia.support.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GallatiaGetManualContents extends GoogleHttpClientSpiceRequest<DeviceManual> {

    private static final String TAG = "GallatiaGetManualContents";

    private static final String DEVICE_ENDPOINT = "/v1/devices/%1$s";

    private static final String MANUAL_ENDPOINT = "/v1/devices/%1$s/manuals/%2$s";

    private List accepts = new ArrayList();

    /**
     * Only when this is true does the request send If-None-Match, so false always downloads the
     * full manual.
     */
    private boolean isContentUpdate;

    private String deviceId;

    private String language;

    public GallatiaGetManualContents(String deviceId, String language, boolean needUpdate) {
        super(DeviceManual.class);
        this.deviceId = deviceId;
        this.language = language;
        isContentUpdate = needUpdate;
		accepts.add("application/json");
    }

    @Override
    public DeviceManual loadDataFromNetwork() throws Exception {
        // Default result, returned as it is only on the 304 path.
        DeviceManual manual = new DeviceManual();
        try {

            HttpRequestFactory requestFactory = AFLGoogleHttpClientSpiceService.createRequestFactory();
            String deviceGson = SupportApp.getInstance().getFromSharedPrefs("deviceGson", "");
            // The device record is fetched only while the deviceGson preference is empty.
            if(TextUtils.isEmpty(deviceGson)) {
                // For deviceId "abc" the path is /v1/devices/abc. A failure here also ends in the
                // catch and skips the manual download.
                HttpRequest deviceRequest = requestFactory.buildGetRequest(new GenericUrl(BuildConstants.getRemoteApiUrl() + String.format(DEVICE_ENDPOINT, deviceId)));
                Logger.D(TAG, "deviceGson missing, updating user's device", new Pair<String, Object>("Download url", deviceRequest.getUrl().toString()));
                deviceRequest.getHeaders().set("appid", "YOUR_APP_ID");

                final HttpResponse response = deviceRequest.execute();
                Device device = new Gson().fromJson(response.parseAsString(), Device.class);
                // Saved so that later calls skip the device request.
                SupportApp.getInstance().saveDeviceInSharedPrefs(device);
                Logger.D(TAG, "Device updated successfully", new Pair<String, Object>("device", device.toString()));
            }

            // For deviceId "abc" and language "en" the path is /v1/devices/abc/manuals/en.
            HttpRequest manualRequest = requestFactory.buildGetRequest(new GenericUrl(BuildConstants.getRemoteApiUrl() + String.format(MANUAL_ENDPOINT, deviceId, language)));
            Logger.D(TAG, "Download url: " + manualRequest.getUrl().toString());
            manualRequest.getHeaders().set("appid", "YOUR_APP_ID");
			manualRequest.getHeaders().set("accept", accepts);

            final Etag etag = getEtag();
            // Both a stored key and isContentUpdate are needed for the conditional header.
            if (!etag.getKey().isEmpty() && isContentUpdate) {
                final List list = new ArrayList();
                list.add(etag.getKey());
                manualRequest.getHeaders().set("If-None-Match", list);
            }
            final HttpResponse response = manualRequest.execute();

            // Stores the new ETag under the key for this device and language.
            saveEtag(response.getHeaders().getETag());

            manual = new Gson().fromJson(response.parseAsString(), DeviceManual.class);

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

            // Every existing page row is deleted first, so after the batch the table holds only
            // this manual's pages.
            operationList.add(ContentProviderOperation.newDelete(SupportAppContentProvider.PagesContract.CONTENT_URI).build());
            for(Page page : manual.getContents()) {
                // Orders matching a root-type constant also record that section's id and title.
                // Every page, matched or not, is inserted.
                switch(page.getOrder()) {
                    case DeviceManual.ROOT_TYPE_ID_MY_DEVICE:
                        SupportApp.getInstance().saveInSharedPrefs("sectionMyDeviceUUID", page.getId());
                        SupportApp.getInstance().saveInSharedPrefs("sectionMyDeviceTitle",page.getTitle());
                        break;
                    case DeviceManual.ROOT_TYPE_ID_MANUAL:
                        SupportApp.getInstance().saveInSharedPrefs("sectionUserGuideUUID", page.getId());
                        SupportApp.getInstance().saveInSharedPrefs("sectionUserGuideTitle",page.getTitle());
                        break;
                    case DeviceManual.ROOT_TYPE_ID_TROUBLESHOOT:
                        SupportApp.getInstance().saveInSharedPrefs("sectionTroubleshootUUID", page.getId());
                        SupportApp.getInstance().saveInSharedPrefs("sectionTroubleshootTitle",page.getTitle());
                        break;
                }
                operationList.add(ContentProviderOperation
                        .newInsert(SupportAppContentProvider.PagesContract.CONTENT_URI)
                        .withValues(page.toContentValues())
                        .build());
            }

            // Applied as one batch; if it fails, the exception reaches the catch and the method
            // returns null.
            SupportApp.getInstance().getContentResolver().applyBatch("com.gallatia.support.db.SupportAppContentProvider", operationList);
        } catch(Exception ex) {

            // On a 304, manual is still the empty object made at the start, because the assignment
            // from the parsed body never ran; it is flagged up to date instead. Any other
            // exception returns null.
            if (ex instanceof HttpResponseException && ((HttpResponseException) ex).getStatusCode() == AFLRetrofitSpiceRequest.HTTP_STATUS_OK_NOTHING_CHANGED) {
                // nothing changed
                manual.setContentUpToDate(true);
            } else {
                Logger.E(TAG, ex.getMessage(), ex);
                manual = null;
            }
        }

        return manual;
    }

    private void saveEtag(String eTag) {
        SupportApp.getInstance().saveEtag(new Etag(getUniqueKey(), eTag));
    }

    private Etag getEtag() {
        return SupportApp.getInstance().getEtag(getUniqueKey());
    }

    public String getUniqueKey() {
        // There is no separator between the parts: deviceId "abc" with language "en" gives
        // manual_cache_device_abcen.
        return "manual_cache_device_" + deviceId + language;
    }
}
