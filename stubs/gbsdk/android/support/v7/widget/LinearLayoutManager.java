package gbsdk.android.support.v7.widget;

import android.content.Context;

/** Stand-in for the relocated support-library LinearLayoutManager (outside code): a vertical list. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    /**
     * Orientation and reverseLayout are ignored here; the library honours both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
