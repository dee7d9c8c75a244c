// Stand-in: the mediation SDK's base of a network's rewarded-interstitial adapter (its core is not in this repo);
// the network adapters here only name it in their adapter-class getters.
package com.drateno.mas.rewardedinterstitial;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasRewardedInterstitialAdapterBase extends Yodo1MasAdAdapterBase {
}
