// Stand-in: the mediation SDK's base of a network's banner adapter (its core is not in this repo);
// the network adapters here only name it in their adapter-class getters.
package com.drateno.mas.banner;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;

public abstract class Yodo1MasBannerAdapterBase extends Yodo1MasAdAdapterBase {
}
