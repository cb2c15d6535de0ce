/*
 * An empty interface that declares no constants and no methods.
 */
package mobi.qualeren.hellolockscreen.util;

public interface Const {
}
