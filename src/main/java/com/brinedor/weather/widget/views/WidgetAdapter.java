/*
 * Turns the catalogue into single text rows, with an optional header row before the entries. The
 * installed flag is fixed at construction, so headerCount shifts every position by 0 or 1, and
 * getItemCount and onBindViewHolder must both use it. setListData replaces the whole list and
 * rebinds every row.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget apps, each opening its store page. Without the main app, position 0 is an extra cell
 * that leads to the weather app's store page.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> {

    private final Context context;
    private final boolean installed;
    private final List<WidgetsBean> list = new ArrayList<>();

    public WidgetAdapter(Context context, boolean installed) {
        this.context = context;
        this.installed = installed;
    }

    public void setListData(List<WidgetsBean> data) {
        list.clear();
        // addAll copies the entries, so later changes to the caller's list do not reach the
        // adapter; a null list throws.
        list.addAll(data);
        notifyDataSetChanged();
    }

    private int headerCount() {
        return installed ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return list.size() + headerCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a TextView, or the cast fails.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < headerCount()) {
            holder.textView.setText(R.string.get_weather_app);
            // Listeners are set on every bind because a recycled view keeps the listener of its
            // former row.
            holder.textView.setOnClickListener(v -> NetworkUtils.openLink(context,
                    "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3DCedro"));
        } else {
            // Subtracting the header count maps positions back to list indexes: without the main
            // app, position 1 is index 0.
            WidgetsBean bean = list.get(position - headerCount());
            holder.textView.setText(bean.getName());
            holder.textView.setOnClickListener(v -> NetworkUtils.openLink(context,
                    "market://details?id=" + bean.getPackageX()));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
