/*
 * One attached file of a document, filled by Gson and Serializable so it travels inside Document.
 */
package com.melnebex.hseq.models;

import java.io.Serializable;

public class Enclosure implements Serializable {
    private String filename;
    // the file's URL
    private String picpath;

    public String getFilename() {
        return filename;
    }

    public String getPicpath() {
        return picpath;
    }
}
