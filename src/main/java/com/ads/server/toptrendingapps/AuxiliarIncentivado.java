package com.ads.server.toptrendingapps;

/**
 * Reward handed to a rewarded ad of the chain.
 */
public class AuxiliarIncentivado {
}
