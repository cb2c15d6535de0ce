/*
 * Item is the serializable base for features and resources; it holds a required reference and an
 * optional bundle reference, and a null bundle reference means the item is not in a bundle.
 */
package com.batch.android;

import java.io.Serializable;

public abstract class Item implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String reference;
    private String bundleReference;

    public Item(String reference, String bundleReference)
    {
        // Rejecting null here means getReference never returns null, which Offer's lookups rely
        // on.
        if(reference == null)
            throw new NullPointerException("reference==null");
        this.reference = reference;
        this.bundleReference = bundleReference;
    }

    public String getReference()
    {
        return reference;
    }

    public boolean isInBundle()
    {
        return bundleReference != null;
    }

    public String getBundleReference()
    {
        return bundleReference;
    }
}
