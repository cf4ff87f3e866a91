/*
 * Carries one document as Gson fills it from the server's JSON, its field names matching the JSON
 * keys, and is Serializable so a whole document can travel in an Intent extra.
 */
package com.melnebex.hseq.models;

import java.io.Serializable;
import java.util.List;

public class Document implements Serializable {
    private String id;
    private String title;
    private String category;
    private String document_type;
    // "Link", "Upload" or HTML content
    private String type;
    // epoch seconds
    private String update_date;
    private String last_changes;
    private String document_url;
    private String content;
    /**
     * Null when the JSON lacks this key, since Gson leaves missing fields unset.
     */
    private List<Enclosure> enclosures;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDocument_type() {
        return document_type;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public String getLast_changes() {
        return last_changes;
    }

    public String getDocument_url() {
        return document_url;
    }

    public String getContent() {
        return content;
    }

    public List<Enclosure> getEnclosures() {
        return enclosures;
    }
}
