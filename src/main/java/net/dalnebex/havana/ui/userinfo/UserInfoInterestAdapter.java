/*
 * RecyclerView adapter for the interest tiles, built from four parallel arrays. A static boolean
 * array records which tiles are selected. A tap flips that tile's entry, swaps its icon directly
 * on the view, and tells the listener whether every tile is now unselected. getSelectedNames joins
 * the English names of the selected tiles with commas, and that string is what the activity sends.
 */
package net.dalnebex.havana.ui.userinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;

public class UserInfoInterestAdapter extends RecyclerView.Adapter<UserInfoInterestAdapter.InterestViewHolder> {
    private final String[] names;
    private final String[] localizedNames;
    private final int[] selectedIconIds;
    private final int[] normalIconIds;

    /**
     * Indexed by adapter position. It is static, so every adapter instance shares one array, and
     * each constructor call replaces it with a new all-false array.
     */
    private static boolean[] selectionStates;

    OnSelectionChangeListener selectionListener;

    public class InterestViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView iconView;

        public InterestViewHolder(final View itemView) {
            super(itemView);


            // The icon is changed on the tapped view itself rather than through a notify call.
            // bindHolder reads the same array, so recycled views still show the correct state.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition maps the tapped view back to its index in the parallel
                    // arrays.
                    boolean isSelected = selectionStates[getAdapterPosition()];

                    if (isSelected) {
                        iconView.setImageResource(normalIconIds[getAdapterPosition()]);
                    } else {
                        iconView.setImageResource(selectedIconIds[getAdapterPosition()]);
                    }

                    selectionStates[getAdapterPosition()] = !isSelected;
                    StringBuilder builder = new StringBuilder();
                    for (Boolean item : selectionStates) {
                        builder.append(item + ":");
                    }
                    if (selectionListener != null) {
                        // The listener is called on every tap, not only when the empty state
                        // changes, so it may receive the same value repeatedly.
                        selectionListener.onSelectionEmptyChanged(allUnselected());
                    }
                }
            });

            // The click listener reads these views only when tapped, which happens after they are
            // assigned here.
            titleView = (TextView) itemView.findViewById(R.id.textView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getIconView() {
            return iconView;
        }
    }

    @Override
    public InterestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(InterestViewHolder viewHolder, int position) {
        bindHolder(viewHolder, position);
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        selectionListener = listener;
    }

    public interface OnSelectionChangeListener {
        void onSelectionEmptyChanged(boolean isEmpty);
    }

    /**
     * Returns true when every entry is false, including when the array has no entries.
     */
    private boolean allUnselected() {
        for (boolean selected : selectionStates) {
            if (selected) {
                return false;
            }
        }

        return true;
    }

    public UserInfoInterestAdapter(String[] names, String[] localizedNames, int[] selectedIconIds, int[] normalIconIds) {
        this.names = names;
        this.localizedNames = localizedNames;
        this.selectedIconIds = selectedIconIds;
        this.normalIconIds = normalIconIds;

        // The selection array is sized from normalIconIds, while getItemCount uses names. The
        // arrays must have equal lengths, or taps and binds would index past one of them.
        selectionStates = new boolean[normalIconIds.length];
    }

    public InterestViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_userinfo5_text_row_item, viewGroup, false);
        return new InterestViewHolder(view);
    }

    /**
     * The title comes from the localized label. The icon follows the stored selection state, so a
     * recycled holder never keeps the previous item's icon.
     */
    public void bindHolder(InterestViewHolder holder, int position) {
        holder.getTitleView().setText(localizedNames[position]);

        if (selectionStates[position]) {
            holder.getIconView().setImageResource(selectedIconIds[position]);
        } else {
            holder.getIconView().setImageResource(normalIconIds[position]);
        }
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    /**
     * Walks the selection array alongside names. For example, with entries 0 and 10 selected, the
     * result is "Game,Food". With nothing selected, the result is an empty string.
     */
    public String getSelectedNames() {
        int index = 0;
        String result = "";

        for (Boolean selected : selectionStates) {
            if (selected) {
                // The comma is added only before the second and later names, so the result never
                // starts or ends with a comma.
                if (result.length() != 0) {
                    result += ",";
                }
                result += names[index];
            }
            index++;
        }
        LogUtil.logError("result = " + result);

        return result;
    }
}
