/*
 * Feeds a RecyclerView with cash-out entries, optionally framed by a header view at position 0 and
 * a footer view at the last position. getItemCount adds one slot for each non-null header or
 * footer to the list size. getItemViewType tags each position, and createHolder either wraps the
 * supplied header or footer view or inflates an item row. bindItem fills item rows from the list,
 * shifting the position back by one when a header exists. Clicks reach the OnItemClickListener
 * with the list index, and after setItems the caller must notify the adapter itself, as
 * CashoutLayout.setList does.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.response.TrueMoneyCashoutItem;

public class CashoutAdapter2 extends RecyclerView.Adapter<CashoutViewHolder> {

    private Context context;
    private CashoutLayout.OnItemClickListener listener;
    private final View headerView;
    private final View footerView;
    /**
     * Starts as an empty list so that getItemCount and bindItem can run before any data is set;
     * setItems replaces the reference rather than copying into it.
     */
    private ArrayList<TrueMoneyCashoutItem> items;

    @Override
    public CashoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CashoutViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param headerView 头部视图
     * @param footerView 尾部视图
     */
    public CashoutAdapter2(Context context, View headerView, View footerView, CashoutLayout.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.headerView = headerView;
        this.footerView = footerView;
        this.items = new ArrayList<TrueMoneyCashoutItem>();
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    /**
     * With both header and footer, the footer sits after all items, e.g. header + 4 items + footer
     * gives a count of 6 and the footer at position 5.
     */
    public boolean isFooter(int position) {
        return footerView != null && position == getItemCount() - 1;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    /**
     * 填充数据
     *
     */
    public void setItems(ArrayList<TrueMoneyCashoutItem> items) {
        this.items = items;
    }

    public ArrayList<TrueMoneyCashoutItem> getItems() {
        return this.items;
    }

    /**
     * 创建ViewHolder方法
     *
     * @param parent   ViewGroup
     * @param viewType ViewType
     * @return ViewHolder
     */
    public CashoutViewHolder createHolder(ViewGroup parent, int viewType) {
        CashoutViewHolder holder = null;
        // The header and footer are single view instances passed in from outside, so they are
        // wrapped in a holder as they are instead of being inflated.
        if (viewType == ItemType.HEADER.getValue()) {
            holder = new CashoutViewHolder(headerView, viewType);
        } else if (viewType == ItemType.FOOTER.getValue()) {
            holder = new CashoutViewHolder(footerView, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_store_truemoney_cashout_item, parent, false);
            holder = new CashoutViewHolder(view, viewType);
        }
        return holder;
    }

    /**
     * 绑定ViewHolder方法
     *
     * @param holder   ViewHolder
     * @param position position
     */
    public void bindItem(CashoutViewHolder holder, final int position) {
        // Header and footer rows keep their own content and get no binding, and the empty-list
        // check returns before items.get could be reached.
        if (isHeader(position) || isFooter(position) || items.size() == 0) {
            return;
        }

        // A header takes position 0, so the items start one further on.
        final int index = hasHeader() ? position - 1 : position;
        TrueMoneyCashoutItem item = items.get(index);
        // Flags are compared as text, so only the exact string "true" shows the badge; null or any
        // other value hides it.
        if ("true".equals(item.getRealtime())) {
            holder.getRealtimeBadge().setVisibility(View.VISIBLE);
        } else {
            holder.getRealtimeBadge().setVisibility(View.GONE);
        }

        if ("true".equals(item.getClose())) {
            holder.getSoldOutView().setVisibility(View.VISIBLE);
        } else {
            holder.getSoldOutView().setVisibility(View.GONE);
        }

        holder.getDescText().setText(item.getTitle());
        holder.getPointText().setText(item.getPoint());
        holder.getIcon().setImageResource(R.drawable.store_btn_truewallet);

        // The listener reports the item index captured when this holder was bound.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(index);
            }
        });
    }

    /**
     * 获取ViewType方法
     *
     * @param position position
     * @return ViewType
     */
    @Override
    public int getItemViewType(int position) {
        // Item rows alternate between LEFT and RIGHT, with the parity flipped when a header shifts
        // items by one, so the first item is LEFT either way: with no header, position 0 is even
        // and gives LEFT; with a header, position 1 is odd and gives LEFT.
        return isHeader(position) ? ItemType.HEADER.getValue() : isFooter(position) ?
                ItemType.FOOTER.getValue() : position % 2 == 1 ? hasHeader() ? ItemType.LEFT.getValue() : ItemType.RIGHT.getValue() : hasHeader() ? ItemType.RIGHT.getValue() : ItemType.LEFT.getValue();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (headerView != null) {
            count += 1;
        }
        if (footerView != null) {
            count += 1;
        }
        return count + items.size();
    }

}
