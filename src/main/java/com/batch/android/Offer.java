/*
 * Offer wraps a required OfferData together with the features, resources and bundle references it
 * grants. The constructor copies the caller's lists into its own ArrayLists, so later changes to
 * those lists do not reach the offer. The list getters return unmodifiable views, except getItems,
 * which builds a fresh combined list. Lookups by reference scan the features and resources one by
 * one, and containsItem checks both kinds.
 */
package com.batch.android;

import com.batch.android.offer.data.OfferData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Offer implements Serializable
{
    private static final long serialVersionUID = 1L;
    private List<Feature> features;
    private List<Resource> resources;
    private List<String> bundleReferences;
    private OfferData offerData;

    public Offer(OfferData data, List<Feature> features, List<Resource> resources, List<String> bundleReferences)
    {
        // Each list starts empty, so a null or empty argument still leaves a usable empty list,
        // which the has methods report as false.
        this.features = new ArrayList<Feature>();
        this.resources = new ArrayList<Resource>();
        this.bundleReferences = new ArrayList<String>();

        // OfferData is required because getOfferReference and getOfferAdditionalParameters call it
        // without a null check.
        if (data == null) {
            throw new NullPointerException("offerData==null");
        }

        this.offerData = data;
        if (features != null && !features.isEmpty()) {
            this.features.addAll(features);
        }

        if (resources != null && !resources.isEmpty()) {
            this.resources.addAll(resources);
        }

        if (bundleReferences != null && !bundleReferences.isEmpty()) {
            this.bundleReferences.addAll(bundleReferences);
        }
    }

    protected final OfferData getOfferData()
    {
        return offerData;
    }

    public final String getOfferReference()
    {
        return offerData.getReference();
    }
    
    /**
     * Get additional parameters
     * @return Unmodifiable map of additional parameters
     */
    public final Map<String, String> getOfferAdditionalParameters() {
        // Wrapping blocks writes made through this accessor.
        return Collections.unmodifiableMap(offerData.getAdditionalParameters());
    }

    public final boolean hasBundles()
    {
        return !bundleReferences.isEmpty();
    }

    public final List<String> getBundleReferences()
    {
        return Collections.unmodifiableList(bundleReferences);
    }

    public final boolean hasFeatures()
    {
        return !features.isEmpty();
    }

    public final boolean containsFeature(String ref)
    {
        for (Feature feature : features) {
            // Calling equals on the stored reference, which Item keeps non-null, means a null ref
            // simply returns false.
            if (feature.getReference().equals(ref)) {
                return true;
            }
        }
        return false;
    }

    public final List<Feature> getFeatures()
    {
        return Collections.unmodifiableList(features);
    }

    public final boolean hasResources()
    {
        return !resources.isEmpty();
    }

    public final boolean containsResource(String ref)
    {
        for (Resource resource : resources) {
            if (resource.getReference().equals(ref)) {
                return true;
            }
        }

        return false;
    }

    public final List<Resource> getResources()
    {
        return Collections.unmodifiableList(resources);
    }

    public final List<Item> getItems()
    {
        // The list is sized for both kinds, with features first and then resources; it is mutable
        // and separate from the offer's own lists.
        List<Item> r = new ArrayList<Item>(resources.size() + features.size());
        r.addAll(features);
        r.addAll(resources);
        return r;
    }

    public final boolean containsItem(String ref)
    {
        // Features are searched before resources, and the result is true if either holds an item
        // with this reference.
        return containsFeature(ref) || containsResource(ref);
    }
}
