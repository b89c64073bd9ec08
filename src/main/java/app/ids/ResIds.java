/*
 * Holds one integer resource id, assigned once in a static initializer.
 */
package app.ids;

public final class ResIds {
    public static final int resId;

    static {
        resId = 2131165324;
    }
}
