/*
 * Feature is an Item that carries an optional string value and a time to live; a ttl of zero or
 * less marks the feature as lifetime.
 */
package com.batch.android;

public final class Feature extends Item
{
    private static final long serialVersionUID = 1L;

    private long ttl;
    private String value;

    public Feature(String reference, String bundleReference, String value, long ttl)
    {
        super(reference, bundleReference);
        this.ttl = 0;
        this.value = value;
        this.ttl = ttl;
    }

    public Feature(String reference, String bundleReference, String value)
    {
        // Passing a ttl of 0 makes this form always produce a lifetime feature.
        this(reference, bundleReference, value, 0);
    }

    public final String getValue()
    {
        return value;
    }

    public final boolean hasValue()
    {
        return value != null;
    }

    public final boolean isLifetime()
    {
        // Negative values count as lifetime too, so a ttl of -5 returns true.
        return ttl <= 0;
    }

    public final long getTTL()
    {
        return ttl;
    }
}
