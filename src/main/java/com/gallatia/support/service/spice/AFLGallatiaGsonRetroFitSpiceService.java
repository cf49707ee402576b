package com.gallatia.support.service.spice;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.gallatia.support.BuildConstants;
import com.gallatia.support.service.api.AFLGallatia;

/**
 * Handles the retrofit (REST) network connection
 **/
public class AFLGallatiaGsonRetroFitSpiceService extends RetrofitGsonSpiceService {
    /**
     * The base URL comes from BuildConstants rather than being fixed here.
     */
    @Override
    protected String getServerUrl() {
        return BuildConstants.getRemoteApiUrl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Requests built on AFLGallatia cannot run unless the interface is registered here.
        addRetrofitInterface(AFLGallatia.class);
    }

    @Override
    public int getThreadCount() {
        // At most three requests run at the same time.
        return 3;
    }
}
