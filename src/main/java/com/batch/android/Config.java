package com.batch.android;

/**
 *  
 * Configuration object holding the application APIKey.
 * You must instanciate this class with your application APIKey
 * <br><br>
 * <code>Config config = <b>new Config("YOUR_API_KEY")</b>;</code>
 */
public final class Config
{
    /**
     * APIKey to use to use Batch
     */
    protected String apiKey;
    
    /**
     * Is Batch allowed to use the Android ID
     */
    protected boolean canUseAndroidId;
    
    /**
     * Is Batch allowed to use the Ad ID
     */
    protected boolean canUseAdvertisingId;
    
    /**
     * Constructor with APIKey parameter
     * @param p_apiKey APIKey to use for Batch
     */
    public Config(String p_apiKey) {
        // Both identifiers are allowed by default. Callers must opt out explicitly through the
        // setters.
        canUseAndroidId = true;
        canUseAdvertisingId = true;
        // The key is stored as given, with no check for null or format.
        apiKey = p_apiKey;
    }
    
    /**
     * Set if Batch can use Android ID
     * @param p_allowed <code>true</code> if Batch can use Android ID, <code>false</code> otherwise.
     * @return Same config to chain data.
     */
    public final Config setCanUseAndroidID(boolean p_allowed) {
        canUseAndroidId = p_allowed;
        // Returns this instance so several settings can be chained in one expression.
        return this;
    }
    
    /**
     * Set if Batch can use Advertising ID
     * @param p_allowed <code>true</code> if Batch can use Advertising ID, <code>false</code> otherwise.
     * @return Same config to chain data.
     */
    public final Config setCanUseAdvertisingID(boolean p_allowed) {
        canUseAdvertisingId = p_allowed;
        return this;
    }
}
