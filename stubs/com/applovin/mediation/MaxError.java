/*
 * Stand-in: the AppLovin MAX error, the members the adapters read.
 */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();
}
