/*
 * Holds one ad's revenue value with its precision, currency and network name, and turns them into
 * a string-keyed map or a readable line.
 */
package com.drateno.mas.ad;

import java.util.HashMap;
import java.util.Map;

public class Yodo1MasAdValue {

	private double revenue;
	private String revenuePrecision;
	private String currency;
	private String networkName;

	/**
	 * Builds a new HashMap on each call under fixed keys; revenue is boxed to a Double, and unset
	 * strings go in as null values, which HashMap allows.
	 */
	public Map<String, Object> getPropertiesMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("revenue", revenue);
		map.put("revenuePrecision", revenuePrecision);
		map.put("currency", currency);
		map.put("networkName", networkName);
		return map;
	}

	@Override
	public String toString() {
        // Starts with a leading space, and null fields print as the text null.
        return " revenue: " + revenue +
                " revenuePrecision: " + revenuePrecision +
                " currency: " + currency +
                " networkName: " + networkName ;
	}

	public String getCurrency() {
		return currency;
	}

	public String getNetworkName() {
		return networkName;
	}

	public double getRevenue() {
		return revenue;
	}

	public String getRevenuePrecision() {
		return revenuePrecision;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public void setRevenue(double revenue) {
		this.revenue = revenue;
	}

	public void setRevenuePrecision(String revenuePrecision) {
		this.revenuePrecision = revenuePrecision;
	}
}
