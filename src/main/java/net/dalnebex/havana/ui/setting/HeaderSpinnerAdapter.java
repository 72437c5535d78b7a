package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps an existing SpinnerAdapter and adds a header item at position 0.
 * 
 */
public class HeaderSpinnerAdapter implements ListAdapter, SpinnerAdapter {

    protected int headerLayoutId;
    protected int dropDownHeaderLayoutId;
    protected SpinnerAdapter wrappedAdapter;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Wrap the given adapter so that a header appears at position 0.
     * 
     * @param wrapped
     *            the list adapter to wrap
     * @param headerLayoutId
     *            the layout ID for inflating the header
     */
    public HeaderSpinnerAdapter(SpinnerAdapter wrapped, int headerLayoutId, Context context) {
        // A drop-down header id of -1 makes position 0 of the drop-down an empty View.
        this(wrapped, headerLayoutId, -1, context);
    }

    /**
     * Wrap the given adapter so that a header appears at position 0.
     * 
     * @param wrapped
     *            the adapter to wrap
     * @param headerLayoutId
     *            the layout ID for inflating the header
     * @param dropDownHeaderLayoutId
     *            the layout ID for inflating the dropdown header
     */
    public HeaderSpinnerAdapter(SpinnerAdapter wrapped, int headerLayoutId, int dropDownHeaderLayoutId, Context context) {
        this.wrappedAdapter = wrapped;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.dropDownHeaderLayoutId = dropDownHeaderLayoutId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Other positions map to the wrapped position minus one; for example, 3 maps to 2.
        // convertView is never passed on, so each call builds a fresh view.
        return (position == 0) ? createHeaderView(parent) : wrappedAdapter.getView(position - 1, null, parent);
    }

    /**
     * Creates the header view. The default implementation inflates the given
     * layout resource. Override this to create a custom view.
     * 
     * @param parent
     *            the parent used to inflate the header
     */
    protected View createHeaderView(ViewGroup parent) {
        return inflater.inflate(headerLayoutId, parent, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The empty View still takes position 0, which keeps drop-down positions aligned with
            // getView.
            return dropDownHeaderLayoutId == -1 ? new View(context) : createDropDownHeaderView(parent);
        } else {
            return wrappedAdapter.getDropDownView(position - 1, null, parent);
        }
    }

    /**
     * Creates the header view to appear in the drop down of the spinner. The
     * default implementation inflates the given layout resource. Override this
     * to create a custom view.
     * 
     * @param parent
     *            the parent used to inflate the header
     */
    protected View createDropDownHeaderView(ViewGroup parent) {
        return inflater.inflate(dropDownHeaderLayoutId, parent, false);
    }

    /**
     * Returns one greater than the count of the wrapped adapter so that the
     * header fits in, or 0 if the wrapped adapter has no items.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        final int count = wrappedAdapter.getCount();
        // An empty wrapped adapter gives 0, so the header never shows alone. Otherwise, for
        // example, 4 items give a count of 5.
        return (count == 0) ? count : count + 1;
    }

    /**
     * Returns null for the header position, otherwise the wrapped adapter's
     * item one position earlier.
     * 
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return (position == 0) ? null : wrappedAdapter.getItem(position - 1);
    }

    /**
     * Returns the wrapped adapter's ID one position earlier; positions below 1
     * get position - 1.
     * 
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The header gets id -1, and a negative position p gets p - 1; for example, -2 gives -3.
        return (position >= 1) ? wrappedAdapter.getItemId(position - 1) : (position - 1);
    }

    /**
     * Always returns 1.
     * 
     * @see android.widget.ListAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // A single view type holds only because getView and getDropDownView never reuse
        // convertView.
        return 1;
    }

    /**
     * Always returns 0.
     * 
     * @see android.widget.ListAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /** @see android.widget.ListAdapter#hasStableIds() */
    @Override
    public boolean hasStableIds() {
        // The header's id is the constant -1, so stability depends only on the wrapped ids.
        return (wrappedAdapter.hasStableIds());
    }

    /**
     * Returns false because the header is never enabled.
     * 
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns false for position 0, where the header is located, and true
     * otherwise.
     * 
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // This keeps the header from being selected as a real choice.
        return position != 0;
    }

    /**
     * Returns true if the wrapped list adapter is empty.
     * 
     * @see android.widget.ListAdapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    /** @see android.widget.ListAdapter#registerDataSetObserver(android.database.DataSetObserver) */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the wrapped adapter, so its change notifications reach the spinner
        // directly.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    /** @see android.widget.ListAdapter#unregisterDataSetObserver(android.database.DataSetObserver) */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }
}
