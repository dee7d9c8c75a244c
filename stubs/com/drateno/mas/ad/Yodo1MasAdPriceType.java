// Stand-in: the mediation SDK's price types of a network placement (its core is not in this repo).
package com.drateno.mas.ad;

public enum Yodo1MasAdPriceType {
    None, Auto, Manual, Bidding, ClientBidding, Mediation
}
