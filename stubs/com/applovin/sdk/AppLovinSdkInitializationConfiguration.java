/*
 * Stand-in: the AppLovin SDK's initialization configuration and its builder.
 */
package com.applovin.sdk;

import java.util.Collections;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
    final String sdkKey;
    final String mediationProvider;
    final List<String> testDeviceAdvertisingIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        testDeviceAdvertisingIds = builder.testDeviceAdvertisingIds;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private List<String> testDeviceAdvertisingIds = Collections.emptyList();

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> ids) {
            this.testDeviceAdvertisingIds = ids;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
