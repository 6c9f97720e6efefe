/*
 * Carries one article's fields and its HTML body as the content API returns them. ArticleContentDB
 * extends it to store the same fields in its cache table. Counts such as click and comment are
 * strings.
 */
package com.solnonor.app.fragment.bean;

/**
 * An article (or video, town news, event) with its HTML body, as the content API sends it.
 */
public class ArticleContentDao {

	/**
	 * The article's key, the same value the list passes on to open the article.
	 */
	private String key;
	private String title;
	private String author;
	private String createtime;
	private String source;
	private String click;
	private String comment;
	/**
	 * The article body as an HTML fragment; BaseDetailActivity.wrapHtml wraps it into a full page
	 * and treats null as empty.
	 */
	private String content;
	private String desc;
	private String indexpic;
	private String info_class;
	private String videopath;
	private String state;
	/**
	 * Has a getter only, with no setter; its default is 0.
	 */
	private int iscollect;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getInfo_class() {
		return info_class;
	}

	public String getVideopath() {
		return videopath;
	}

	public String getState() {
		return state;
	}

	public int getIscollect() {
		return iscollect;
	}
}
