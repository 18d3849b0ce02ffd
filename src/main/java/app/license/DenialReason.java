/*
 * A plain enum of three constants with no fields or methods.
 */
package app.license;

/**
 * Why a license check did not allow the application.
 */
public enum DenialReason {
	MISSING_MARKET_CLIENT,
	NO_LICENSE,
	MUST_UPDATE_SMART_CLIENT
}
