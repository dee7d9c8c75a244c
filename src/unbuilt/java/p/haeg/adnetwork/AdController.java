/*
 * Contract for an ad object's controller: takes a load result, shows, releases, resets or destroys
 * the ad, and reports its unit id and results.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.listeners.AHListener;

public interface AdController {

	void onResult(Object nativeAd);

	void show();

	void release();

	Object getAdObject();

	void reset();

	void destroy();

	String getAdUnitId();

	/**
	 * The name, state and listener defaults return null, so callers must handle null.
	 */
	default String getAdNetworkName() {
		return null;
	}

	default AdControllerState getState() {
		return null;
	}

	default AHListener getListener() {
		return null;
	}

	AdResult getLoadResult();

	AdResult getShowResult();

}
