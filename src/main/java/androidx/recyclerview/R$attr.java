/*
 * Publishes the integer attribute identifier recyclerViewStyle as one static field.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static int recyclerViewStyle = 2130837543;
}
