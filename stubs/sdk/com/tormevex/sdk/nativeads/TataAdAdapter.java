// Stand-in for the native ad SDK (TataAdAdapter): wraps the app's adapter; the server answers no
// ads, so no ad cell is ever inserted and every call passes through to the wrapped adapter.
package com.tormevex.sdk.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class TataAdAdapter implements ListAdapter {
    private final ListAdapter adapter;

    public TataAdAdapter(Activity activity, ListAdapter adapter, TataNativeAdPositioning.TataClientPositioning positioning) {
        this.adapter = adapter;
    }

    /**
     * Ad cells would be drawn with this renderer; with no ads it is not needed.
     */
    public void registerAdRenderer(TataNativeAdRenderer renderer) {
    }

    /**
     * The listener would hear of shown and clicked ads; with no ads it is never called.
     */
    public void setNativeEventListener(TataNative.TataNativeEventListener listener) {
    }

    /**
     * Asks for ads for the unit. No ads are served, so the list stays as the wrapped adapter.
     */
    public void loadAds(String adUnitId) {
    }

    /**
     * With no ad cells, a list position is the same index in the wrapped adapter.
     */
    public int getOriginalPosition(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
