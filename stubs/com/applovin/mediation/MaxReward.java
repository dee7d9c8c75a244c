/*
 * Stand-in: the AppLovin MAX reward; no members are called.
 */
package com.applovin.mediation;

public interface MaxReward {
}
