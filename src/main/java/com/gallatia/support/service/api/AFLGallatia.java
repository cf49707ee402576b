/*
 * Retrofit contract for the device list and per-language manual endpoints. Each endpoint has a
 * synchronous GET that returns the parsed body, and a HEAD variant that returns nothing directly
 * and hands the raw Response to a callback. Every method sends the app id in the appid header.
 */
package com.gallatia.support.service.api;

import com.gallatia.support.bo.Device;
import com.gallatia.support.bo.DeviceManual;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Streaming;

public interface AFLGallatia {

	@GET("/v1/devices")
	Device.DeviceList getDevices(@Header("appid") String appId);

	@HEAD("/v1/devices")
	@Streaming
	void getDevicesHeader(@Header("appid") String appId, Callback<Response> response);

	@GET("/v1/devices/{device_id}/manuals/{language}")
	DeviceManual getManual(@Path("device_id") String deviceId, @Path("language") String language, @Header("appid") String appId);

	@HEAD("/v1/devices/{device_id}/manuals/{language}")
	@Streaming
	void getManualHeader(@Path("device_id") String deviceId, @Path("language") String language, @Header("appid") String appId, Callback<Response> response);


}
