/*
 * Renders each Document as a list row for the document screen and hands taps back to the owning
 * fragment. getView builds a fresh row, fills a ViewHolder's three views from the document, and
 * wires a click that calls DocumentMainFragment.open. The row title joins the document title with
 * localized category and type labels. The subtitle shows the update time from epoch seconds, and
 * an icon token is picked from the document's type.
 */
package com.melnebex.hseq.document;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.melnebex.hseq.BaseAdapter;
import com.melnebex.hseq.models.Document;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.StringUtils;

public class DocumentAdapter extends BaseAdapter<Document> {

    private static final String TAG = "DocumentAdapter";

    /**
     * The owning fragment, used both for localized strings and as the target of row clicks.
     */
    private final DocumentMainFragment context;

    public DocumentAdapter(DocumentMainFragment context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Document document = getData(position);
        // A new row is inflated on each call, so the holder's views always belong to this
        // document.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_click_broadcasting, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);

        // For title "Fire drill", category "HSE" and type "Manual" this gives "Fire drill(" + HSE
        // label + " - " + Manual label + ")"; unknown values leave "Fire drill( - )".
        StringBuffer buffer = new StringBuffer();
        buffer.append(document.getTitle() != null ? document.getTitle() : "")
            .append("(")
            .append(getCategory(document.getCategory())).append(" - ")
            .append(getType(document.getDocument_type())).append(")");
        holder.tv_title.setText(buffer.toString());

        if(!StringUtils.isEmpty(document.getUpdate_date())) {

            SimpleDateFormat formatter;
            if (AppConfiguration.USA_DATEFORMAT) {
                formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            } else {
                formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            }

            try {
                // The stored value is in epoch seconds; "1500000000" becomes 1500000000000
                // milliseconds for Date.
                Long millis = Long.parseLong(document.getUpdate_date()) * 1000;
                Date date = new Date(millis);
                String formated = formatter.format(date);
                holder.tv_subtitle.setText(formated);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // set image
        String icon = "{fa-file-text-o}";
        // Iconify tokens: "Link" gets a chain and "Upload" a PDF file; any other type keeps the
        // text-file icon.
        if (document.getType().equals("Link")) {
            icon = "{fa-chain}";
        } else if (document.getType().equals("Upload")) {
            icon = "{fa-file-pdf-o}";
        }
        holder.iv_status.setText(icon);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delegates opening to the fragment, which starts the detail activity.
                context.open(document);
            }
        });

        return v;
    }

    /**
     * Maps only the exact, case-sensitive values "Quality" and "HSE" to localized labels; empty,
     * null or any other value gives "".
     */
    private String getCategory(String category) {

        if (StringUtils.isEmpty(category)) {
            return "";
        }

        if (category.equals("Quality")) {
            return context.getString(R.string.doc_Quality);
        } else if(category.equals("HSE")) {
            return context.getString(R.string.doc_HSE);
        }
        return "";
    }

    /**
     * Same scheme as getCategory over six case-sensitive type names, with "" for anything else.
     */
    private String getType(String type) {

        if (StringUtils.isEmpty(type)) {
            return "";
        }

        if (type.equals("Procedure")) {
            return context.getString(R.string.doc_Procedure);
        } else if(type.equals("Instruction")) {
            return context.getString(R.string.doc_Instruction);
        } else if(type.equals("Manual")) {
            return context.getString(R.string.doc_Manual);
        } else if(type.equals("Template")) {
            return context.getString(R.string.doc_Template);
        } else if(type.equals("Datasheet")) {
            return context.getString(R.string.doc_Datasheet);
        } else if(type.equals("Other")) {
            return context.getString(R.string.doc_Other);
        }
        return "";
    }

    /*
    * ViewHolder
    * */
    class ViewHolder {
        View rootView;
        IconTextView iv_status;
        TextView tv_title;
        TextView tv_subtitle;

        /**
         * Looks up the three views once, right after inflation.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_status = (IconTextView) findView(R.id.itv_status);
            this.tv_title = (TextView) findView(R.id.tv_title);
            this.tv_subtitle = (TextView) findView(R.id.tv_subtitle);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }
    }

    /*
    * Logging
    * */
    void log(String message) {
        // Concatenating with "" lets a null message log as "null".
        Log.d(TAG, ""+message);
    }
}
