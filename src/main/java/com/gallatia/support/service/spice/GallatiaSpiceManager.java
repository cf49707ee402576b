/*
 * A SpiceManager that also turns down RoboGuice's Ln logging to errors only whenever it is
 * constructed.
 */
package com.gallatia.support.service.spice;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

import roboguice.util.temp.Ln;

public class GallatiaSpiceManager extends SpiceManager {

	public GallatiaSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
		super(spiceServiceClass);
		// The setting is global, so it affects all Ln output in the process.
		Ln.getConfig().setLoggingLevel(Log.ERROR);
	}

}
