package com.gallatia.support.service.spice;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;
import com.gallatia.support.bo.DeviceManual;

/**
 * Runs the Google HTTP client requests (device list, manual). Results are cached in memory: the
 * manual and the Boolean outcomes.
 */
public class AFLGoogleHttpClientSpiceService extends GoogleHttpClientSpiceService {

    private static final int CACHE_SIZE = 8;

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new LruCacheObjectPersister<>(DeviceManual.class, new LruCache<>(CACHE_SIZE)));
        cacheManager.addPersister(new LruCacheObjectPersister<>(Boolean.class, new LruCache<>(CACHE_SIZE)));
        return cacheManager;
    }
}
