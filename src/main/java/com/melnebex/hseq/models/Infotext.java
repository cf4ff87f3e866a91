/*
 * An ActiveAndroid row of table Infotext, a content text per language, stored and queried through
 * the Model base class.
 */
package com.melnebex.hseq.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Infotext")
public class Infotext extends Model {
    @Column(name = "language")
    public String language;
    @Column(name = "content")
    public String content;
}
