/*
 * Feeds the sidebar ListView: the constructor stores the modules without notifying, and getView
 * reuses or creates an IconTextView per row and resolves the title by resource name each time it
 * draws.
 */
package com.melnebex.hseq.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.joanzapata.iconify.widget.IconTextView;
import com.melnebex.hseq.BaseAdapter;

import java.util.List;

/**
 * The sidebar's rows: one module each, its icon and title.
 */
public class Sidebar extends BaseAdapter<SidebarModule> {
    private final Context context;

    public Sidebar(Context context, List<SidebarModule> modules) {
        // The application context is kept because DataManager holds this adapter for the whole
        // process, and an activity would be kept alive with it.
        this.context = context.getApplicationContext();
        setData(modules, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconTextView row = convertView != null ? (IconTextView) convertView : new IconTextView(parent.getContext());
        SidebarModule module = getData(position);
        int title = context.getResources().getIdentifier(module.getTitle(), "string", context.getPackageName());
        row.setText(module.getIcon() + "  " + context.getString(title));
        row.setTextColor(0xFFFFFFFF);
        row.setTextSize(18);
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
