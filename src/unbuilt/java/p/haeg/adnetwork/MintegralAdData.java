/*
 * Finds a CampaignEx in the ad object, either directly or by searching the object graph with the
 * config's md. From it, it derives html, creativeId, requestId and a JSON form of the campaign.
 * parseData works once until clear, and only when the CampaignEx class is on the classpath. The
 * render type is VIDEO when the JSON has nativeVideoTracking, and the impression id reported is
 * the campaign's request id.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MintegralAdData extends AdExtractor<Object> {

	public CampaignEx campaign;

	public JSONObject jsonData;
	public String requestId;
	public String creativeId;
	public String html;

	public final AdSdk sdk;
	public final AdFormat format;
	public final MintegralConfig adSource;
	public final PlayerType playerType;

	public MintegralAdData(MintegralConfig adSource, AdSdk sdk, AdFormat format, PlayerType playerType) {
		this.adSource = adSource;
		this.sdk = sdk;
		this.format = format;
		this.playerType = playerType;
	}

	@Override
	public void release() {

	}

	@Override
	public String getCreativeId() {
		// Never returns null: an unset or empty id becomes "".
		return TextUtils.isEmpty(creativeId) ? "" : creativeId;
	}

	@Override
	public AdType3 getRenderType() {
		if (jsonData == null) return AdType3.UNKNOWN;

		if (jsonData.has("nativeVideoTracking")) {
			return AdType3.VIDEO;
		}

		return AdType3.UNKNOWN;
	}

	public final void checkNativeBanner() throws JSONException {
		if (jsonData != null) {
			String clickUrl = jsonData.optString("clickURL");
			// A clickURL that is not http or https is replaced with a store URL built from
			// packageName. For example, an empty clickURL is replaced.
			if (!URLUtil.isHttpUrl(clickUrl) && !URLUtil.isHttpsUrl(clickUrl)) {
				String packageName = jsonData.optString("packageName");
				String url = AdUtils.INSTANCE.buildPlayStoreUrl(packageName);
				jsonData.put("clickURL", url);
			}
		}
	}

	@Override
	public void parseData(WeakReference<Object> adObject) {
		if (campaign != null) return;
		// Returning here means the CampaignEx references below are never reached without that
		// library.
		if (!ClassUtils.isClassAvailable("com.mbridge.msdk.foundation.entity.CampaignEx")) return;
		try {
			if (adObject.get() instanceof CampaignEx) {
				campaign = (CampaignEx) adObject.get();
			} else {
				campaign = ObjectSearch.findOfType(playerType, CampaignEx.class, adObject.get(), adSource.getConfig().getMd());
			}

			if (campaign == null) {
				return;
			}

			html = campaign.getAdHtml();

			// A numeric creative id of 0 falls back to the campaign id. For example, 12345 becomes
			// "12345".
			creativeId = campaign.getCreativeId() == 0 ? campaign.getId() : String.valueOf(campaign.getCreativeId());

			requestId = campaign.getRequestId();

			// The "jumpResult" field is left out of the JSON form.
			jsonData = JsonConverter.toJson(campaign, false, Set.of("jumpResult"));

			checkNativeBanner();
		} catch (Exception e) {
			// Fields assigned before a failure keep their values.
			ErrorLogger.log(e);
		}
	}


	@Override
	public Object getData() {
		return jsonData;
	}

	@Override
	public String getImpressionId() {
		return requestId;
	}

	@Override
	public String getHtml() {
		return html;
	}

	@Override
	public void clear() {
		campaign = null;
		jsonData = null;
		requestId = null;
		creativeId = null;
		html = null;
	}
}
