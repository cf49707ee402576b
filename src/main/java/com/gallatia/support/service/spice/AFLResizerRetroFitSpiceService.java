/*
 * Runs image requests made through the ImageResizer Retrofit interface against a fixed server
 * address, on three worker threads. Its converter hands back each response body as a raw
 * InputStream instead of parsing it. Caching goes through a Gson-based persister, so any result
 * written to the cache needs a Gson serializer, not a stream.
 */
package com.gallatia.support.service.spice;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.retrofit.GsonRetrofitObjectPersisterFactory;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;
import com.gallatia.support.service.api.ImageResizer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class AFLResizerRetroFitSpiceService extends RetrofitSpiceService {

    private static final String TAG = "AFLResizerRetroFitSpiceService";

    @Override
    protected String getServerUrl() {
        return "http://images.example";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Requests built on ImageResizer cannot run unless the interface is registered after the
        // parent service has been created.
        addRetrofitInterface(ImageResizer.class);
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // Registers only one persister, and it serializes with a plain Gson instance.
        cacheManager.addPersister(new GsonRetrofitObjectPersisterFactory(application, new GsonConverter(new Gson()), null));
        return cacheManager;
    }

    @Override
    protected Converter createConverter() {
        // The converter skips deserialization, so the declared Type is ignored and callers get the
        // open body stream, which they must read and close.
        return new Converter() {
            @Override
            public InputStream fromBody(TypedInput body, Type type) throws ConversionException {
                InputStream in = null;
                try {
                    in = body.in();
                } catch (IOException e) {
                    // If opening the stream fails, the error is logged and null is returned, so
                    // callers must handle a null stream.
                    Log.e(TAG, e.getMessage(), e);
                }
                return in;
            }

            @Override
            public TypedOutput toBody(Object object) {
                // Not required
                return null;
            }
        };
    }

    @Override
    public int getThreadCount() {
        // At most three resize requests run at once; further ones wait in the service queue.
        return 3;
    }

}
