/*
 * Shows a list of DebugInfoItem as plain, selectable text rows. Each row is a bare TextView
 * created in code, and Holder keeps it as both the item view and the text target.
 */
package gbsdk.common.host;

import android.view.ViewGroup;
import android.widget.TextView;

import gbsdk.android.support.v7.widget.RecyclerView;

import java.util.List;

/** The debug-info rows, one "key: value" line each. */
public class DebugInfoAdapter extends RecyclerView.Adapter<DebugInfoAdapter.Holder> {
    private final List<DebugInfoItem> items;

    public DebugInfoAdapter(List<DebugInfoItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 8dp converted to pixels; for example, density 2.0 gives 16px, and the int cast drops any
        // fraction.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // Selectable so that values can be copied off the debug screen.
        row.setTextIsSelectable(true);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DebugInfoItem item = items.get(position);
        holder.text.setText(item.key + ": " + item.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
