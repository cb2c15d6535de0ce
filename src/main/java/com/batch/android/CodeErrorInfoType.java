package com.batch.android;

import java.util.Locale;

/**
 * Promo code error types.
 */
public enum CodeErrorInfoType
{
    /**
     * The promo code is currently paused and can't be redeemed.
     */
    OFFER_PAUSED,
    
    /**
     * The promo code has already been acquired.
     */
    OFFER_ALREADY_ACQUIRED,
    
    /**
     * This promo code has already been redeemed.
     */
    ALREADY_CONSUMED,

    /**
     * This promo code has reached its maximum redeem quota or its maximum user count quota.
     */
    OFFER_CAPPED,

    /**
     * This promo code has expired.
     */
    OFFER_EXPIRED,
    
    /**
     * This promo code is not known by the Batch servers.
     */
    UNKNOWN_CODE,
    
    /**
     * This promo code was not correctly built or created in your Batch dashboard.
     * There is likely a mismatch between the expected conditions and reward, and the ones you configured in your dashboard.
     */
    MISSING_CONDITIONS,
    
    /**
     * This promo code is not supported by this version of the Batch SDK
     */
    OFFER_UNSUPPORTED,
    
    /**
     * This promo code has not yet started. It will be usable in the future.
     */
    OFFER_NOT_STARTED,
    
    /**
     * This promo code is not targeted to the current install / user.
     */
    USER_NOT_TARGETED,

    /**
     * A server error occured. The promo code was not processed and can be retried.
     */
    SERVER_ERROR;
    
    /**
     * Parse a CodeErrorInfoType instance from a string, ignoring case
     * @param p_string String that can contain a CodeErrorInfoType type
     * @return A CodeErrorInfoType instance, or null if no type was found.
     */
    public static CodeErrorInfoType fromString(String p_string) {
        CodeErrorInfoType type = null;
        try {
            // Locale.US keeps the upper-casing independent of the device language, so
            // "offer_paused" always maps to OFFER_PAUSED.
            type = valueOf(p_string.toUpperCase(Locale.US));
        }
        catch (Exception e) { }
        return type;
    }
}
