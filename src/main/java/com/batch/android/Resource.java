/*
 * Resource is an Item with an integer quantity that is set once at construction and is not
 * range-checked.
 */
package com.batch.android;

public class Resource extends Item
{
    private static final long serialVersionUID = 1L;
    private int quantity;

    public Resource(String reference, String bundleReference, int quantity) {
        super(reference, bundleReference);
        this.quantity = 0;
        this.quantity = quantity;
    }

    public int getQuantity()
    {
        return quantity;
    }
}
