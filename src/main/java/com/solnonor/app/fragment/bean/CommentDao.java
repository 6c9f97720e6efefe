package com.solnonor.app.fragment.bean;

/**
 * One comment of an article or gallery.
 */
public class CommentDao {

	private String likename;
	private String content;
	private String createtime;

	public String getLikename() {
		return likename;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
