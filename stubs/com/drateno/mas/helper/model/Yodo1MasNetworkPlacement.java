// Stand-in: a network placement of the mediation SDK's remote config (its core is not in this repo).
package com.drateno.mas.helper.model;

public class Yodo1MasNetworkPlacement {
    public String price_type;
    public double price;
}
