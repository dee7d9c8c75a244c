/*
 * Sends an encoded report as a single POST to an address from remote config and passes the outcome
 * to the request callback.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ReportRequest extends BaseRequest<ReportResponse> {

    public ReportFactory.Builder reportData;

    @Override
    public boolean isRetryable() {
        // A failed report is not retried.
        return false;
    }

    public ReportRequest(ReportFactory.Builder reportData, AdRequestData requestData) {
        super(requestData, ReportResponse.class, null);
        this.reportData = reportData;
    }

    @Override
    public NetworkRequest2<ReportResponse> createRequest() {
        RemoteConfig config = RemoteConfig.INSTANCE;
        // The remote base URL is protocol-relative, so prefixing "https:" forces HTTPS; the
        // built-in defaults apply when the keys are missing.
        String endPoint = "https:" + config.getConfig().getString("apiUrl", "//gateway.example/api/") +
                config.getConfig().getString("reportEndpoint", "report");

        return new NetworkRequest2<>(HttpMethod.POST, endPoint, ReportEncoder.encode(reportData),
                new ResultCallback3<ReportResponse>() {
                    @Override
                    public void onSuccess(String url, String encodedPayload, ReportResponse instance) {
                        if (callback != null) {
                            callback.onResult(EndPointResult.SUCCESS, url, instance);
                        }
                    }

                    @Override
                    public void onError(String url, int statusCode, String payload) {
                        if (callback != null) {
                            // Failures drop the URL, status code and payload and report only
                            // FAILURE.
                            callback.onResult(EndPointResult.FAILURE, null, null);
                        }
                    }
                });
    }

    @Override
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }

    @Override
    public Function1<String, ReportResponse> getParser() {
        return ReportResponse::parse;
    }

    @Override
    public void release() {
        // After release the builder is null, so `createRequest` should not be called again.
        super.release();
        this.reportData = null;
    }
}
