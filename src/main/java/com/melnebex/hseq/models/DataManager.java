/*
 * Holds one process-wide Sidebar adapter; it stays null until setSidebar is called, so
 * MasterActivity needs it set first.
 */
package com.melnebex.hseq.models;

public class DataManager {
    private static final DataManager instance = new DataManager();
    private Sidebar sidebar;

    public static DataManager getInstance() {
        return instance;
    }

    public Sidebar getSidebar() {
        return sidebar;
    }

    public void setSidebar(Sidebar sidebar) {
        this.sidebar = sidebar;
    }
}
