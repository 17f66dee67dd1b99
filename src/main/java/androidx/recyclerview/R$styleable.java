/*
 * Pairs an attribute identifier array with index fields, each naming a position in RecyclerView,
 * so a value read from an array in the same order is found through that index.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Entry order must match the index fields: RecyclerView_android_orientation is 0 and selects
     * 16842948, while RecyclerView_stackFromEnd is 11 and selects the last entry, 2130837564.
     */
    public static int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130837516, 2130837517, 2130837518, 2130837519, 2130837520, 2130837537, 2130837546, 2130837563, 2130837564};
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_android_orientation = 0;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
}
