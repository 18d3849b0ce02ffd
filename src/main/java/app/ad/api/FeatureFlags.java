/*
 * Republishes five boolean switches from the fetch configuration as public constants of this
 * package.
 */
package app.ad.api;

import ad.fetch.AdConfig;

public class FeatureFlags {
	public static final boolean FEATURE_A = AdConfig.FEATURE_A;
	public static final boolean FEATURE_B = AdConfig.FEATURE_B;
	public static final boolean FEATURE_C = AdConfig.FEATURE_C;
	public static final boolean FEATURE_D = AdConfig.FEATURE_D;
	public static final boolean FEATURE_E = AdConfig.FEATURE_E;
}
