/*
 * Holds the degree sign as a constant; the private constructor keeps the class from being
 * instantiated.
 */
package mobi.qualeren.hellolockscreen.util;

/**
 * The degree sign put between a temperature and its unit letter. A String, so that
 * {@code int + DEGREE + "F"} joins text instead of adding the char's code to the number.
 */
public final class TemperatureUnits {
    public static final String DEGREE = "\u00B0";

    private TemperatureUnits() {
    }
}
