/*
 * Builds a two-column grid of cash-out entries. The constructor inflates the layout, adds it as a
 * child and wires a RecyclerView with spacing decoration, a GridLayoutManager and a
 * CashoutAdapter2 created without a header or footer. setList swaps the adapter's data and
 * triggers a full rebind, and hideLoading hides the progress view once data is in place. Item
 * clicks reach the listener given to the constructor through the adapter.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havanacore.response.TrueMoneyCashoutItem;

public class CashoutLayout extends LinearLayout {
    Context context;

    private RecyclerView recyclerView;
    private CashoutAdapter2 adapter;
    private OnItemClickListener listener;
    private View loadingView;

    public CashoutLayout(Context context, OnItemClickListener listener) {
        super(context);
        this.context = context;
        // The listener is stored before inflateLayout runs, because setupRecyclerView hands this
        // field to the adapter.
        this.listener = listener;
        inflateLayout();
    }

    private void inflateLayout() {
        View root = inflate(context, R.layout.fragment_store_truemoney_cashout, null);
        // The views below are looked up only after this add, since findViewById searches this
        // layout's children.
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        loadingView = findViewById(R.id.loading_progress);
        recyclerView = (RecyclerView) findViewById(R.id.cashout_recyclerView);
        // Gaps are given in dp and converted to pixels, 5 dp for spacing and 11 dp for the
        // decoration height, so they scale with screen density.
        int spacingInPixels = me.kaede.tagview.Utils.dipToPx(context, 5);
        int decorationHeight = me.kaede.tagview.Utils.dipToPx(context, 11);
        recyclerView.addItemDecoration(new SpacingDecoration(context, spacingInPixels, decorationHeight));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CashoutAdapter2(context, null, null, listener);
        recyclerView.setAdapter(adapter);

        // header and footer span the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This layout passes no header or footer to the adapter, so with this setup every
                // position takes one of the two columns.
                return adapter.isHeader(position) || adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public void setList(ArrayList<TrueMoneyCashoutItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<TrueMoneyCashoutItem> getList() {
        return adapter.getItems();
    }

    // 隐藏进度条
    public void hideLoading() {
        // INVISIBLE keeps the progress view's space in the layout, unlike GONE.
        loadingView.setVisibility(INVISIBLE);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
