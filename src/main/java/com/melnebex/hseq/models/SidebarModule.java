package com.melnebex.hseq.models;

public class SidebarModule {
    // the name of the title's string resource
    private String title;
    private String icon;
    // the class name of the module's fragment
    private String fragment;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getFragment() {
        return fragment;
    }
}
