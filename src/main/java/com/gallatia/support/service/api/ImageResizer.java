/*
 * Retrofit endpoint streaming a square PNG of a remote image; dimensions sets both width and
 * height.
 */
package com.gallatia.support.service.api;

import java.io.InputStream;

import retrofit.http.GET;
import retrofit.http.Path;

public interface ImageResizer {

	@GET("/image/fill/{dimensions}x{dimensions}/{encode_url}/img.png")
	public InputStream getResizedImage(@Path("dimensions") int dimensions, @Path("encode_url") String url);

}
