/*
 * A serializable bundle of public, unvalidated string fields, with counts and times also kept as
 * text.
 */
package com.solnonor.app.fragment.bean;

import java.io.Serializable;

public class RegDetail implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable as long as the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;
    public String count;
    public String content;
    public String source;
    public String title;
    public String activityid;
    public String author;
    public String createtime;
    public String ischoose;
}
