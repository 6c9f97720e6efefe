/*
 * One cached list row in a FinalDb table: the article's list fields plus the column key and page
 * number it was fetched under. Rows can then be read back per column and page when the network is
 * unavailable. Counts such as click and comment are kept as strings, the same way the list fields
 * are stored.
 */
package com.solnonor.app.db;

/**
 * A cached list row (FinalDb table ArticleListDB), stored under its column and page.
 */
public class ArticleListDB {

	/**
	 * The table's own row id, separate from key, which identifies the article to the content API.
	 */
	private int id;
	private String title;
	private String author;
	private String createtime;
	private String click;
	private String source;
	private String desc;
	private String key;
	private String indexpic;
	private String comment;
	private String videopath;
	private String template;
	/**
	 * The column (channel) key the row was listed under; together with page it places the row in
	 * the cached list.
	 */
	private String columnId;
	/**
	 * The page number the row came from, starting at 1 as in FragmentTab1's paging.
	 */
	private int page;
	private String homeType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getHomeType() {
		return homeType;
	}
}
