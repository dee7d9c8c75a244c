// Stand-in: the mediation SDK's entry class (its core is not in this repo); only the ad types its plug-ins use.
package com.drateno.mas;

public class Yodo1Mas {

    public enum AdType {
        Reward("rewardVideo"),
        Interstitial("interstitial"),
        Banner("banner"),
        Native("native");

        private final String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getDefaultPlacement() {
            return name + "_default";
        }
    }
}
