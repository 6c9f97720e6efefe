/*
 * Holds a list of VoteDao entries, read and replaced only through its getter and setter.
 */
package com.solnonor.app.fragment.bean;

import java.util.List;

public class ActivityDao {

    private List<VoteDao> info;

    public List<VoteDao> getInfo() {
        return info;
    }

    public void setInfo(List<VoteDao> info) {
        this.info = info;
    }
}
