/*
 * Groups three static integer dimension resource identifiers, each read by field name.
 */
package androidx.recyclerview;

public abstract class R$dimen {
    public static int fastscroll_default_thickness = 2130968618;
    public static int fastscroll_margin = 2130968619;
    public static int fastscroll_minimum_range = 2130968620;
}
