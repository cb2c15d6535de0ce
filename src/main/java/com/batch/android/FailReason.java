/*
 * Lists six failure reasons as plain constants with no attached behaviour.
 */
package com.batch.android;

public enum FailReason
{
    NETWORK_ERROR,
    INVALID_API_KEY,
    DEACTIVATED_API_KEY,
    INVALID_CODE,
    UNEXPECTED_ERROR,
    MISMATCH_CONDITIONS;
}
