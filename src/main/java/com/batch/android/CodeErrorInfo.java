package com.batch.android;

import com.batch.android.recipe.RecipeAcquisitionAppData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Store informations about a promo code error.
 * This data can help you improve your UI and give more feedback to your users.
 */
public final class CodeErrorInfo
{
    /**
     * The type of error
     */
    private CodeErrorInfoType type;
    
    /**
     * The missing required applications
     */
    private List<Application> missingApplications;

    /**
     * Constructor
     * @param p_type The type of error
     */
    public CodeErrorInfo(CodeErrorInfoType p_type)
    {
        // The list is created before the null check, so it is never null and the getters and
        // toString need no null checks.
        missingApplications = new ArrayList<Application>();
        
        if (p_type ==null) {
            throw new NullPointerException("type==null");
        }
        
        type = p_type;
    }
    
    /**
     * Constructor
     * @param p_type                  The type of error
     * @param p_requiredApplications  The missing required applications
     */
    public CodeErrorInfo(CodeErrorInfoType p_type, List<RecipeAcquisitionAppData> p_requiredApplications) {
        // A null list is treated like an empty one and gives no missing applications.
        this(p_type);
        if (p_requiredApplications != null) {
            for (RecipeAcquisitionAppData recipeAcquisitionAppData : p_requiredApplications) {
                // The second argument is true only for entries whose type is SCHEME.
                missingApplications.add(new Application(recipeAcquisitionAppData.value, recipeAcquisitionAppData.type == RecipeAcquisitionAppData.Type.SCHEME));
            }
        }
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder("Type: " + type);
        if (hasMissingApplications()) {
            builder.append(" (");
            for (Application application : missingApplications) {
                builder.append("{");
                if (application.hasScheme()) {
                    builder.append("scheme:" + application.getScheme());
                }
                if (application.hasBundleId()) {
                    if (application.hasScheme()) {
                        builder.append(",");
                    }
                    builder.append("bundle:" + application.getBundleId());
                }
                builder.append("},");
            }
            // Removes the trailing comma left by the last entry. At least one entry was appended,
            // so the removed character is always that comma. An example result is "Type: X
            // ({scheme:a},{bundle:b})".
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Get the type of this error
     * @return The type object associated with this error
     */
    public final CodeErrorInfoType getType()
    {
        return type;
    }
    
    /**
     * Check if this error contains missing required application
     * @return true if it has
     */
    public final boolean hasMissingApplications() {
        return !missingApplications.isEmpty();
    }
    
    /**
     * Get required applications needed to download before using this promo code.
     * @return an unmodifiable list with missing required applications
     */
    public final List<Application> getMissingApplications() {
        // This is a read-only view over the internal list, so callers cannot change this error's
        // applications.
        return Collections.unmodifiableList(missingApplications);
    }
}
