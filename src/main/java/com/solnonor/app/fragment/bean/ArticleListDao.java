/*
 * Holds one list row as strings that Gson fills from the server's JSON. GlobalTools' list calls
 * return lists of this type. Gson maps by field name, so the field names must match the JSON keys.
 * The first eleven fields have getters and setters, while info_class, id, image and state have
 * getters only. A separate transient read flag lives with the row in memory alone.
 */
package com.solnonor.app.fragment.bean;

/**
 * One row of an article, picture, video, topic or search list, as the server sends it.
 */
public class ArticleListDao {

	private String key;
	private String title;
	private String author;
	private String createtime;
	private String click;
	private String source;
	private String desc;
	private String indexpic;
	private String videopath;
	private String comment;
	private String template;
	private String info_class;
	private String id;
	private String image;
	private String state;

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

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * This field and the three after it have no setter, so only deserialization writes them, which
	 * Gson does through reflection.
	 */
	public String getInfo_class() {
		return info_class;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getState() {
		return state;
	}

	/** Set when the row has been opened, so the adapters grey it; not part of the JSON. */
	private transient boolean isRead;

	/**
	 * Every freshly parsed row starts at false, because Gson skips transient fields; after each
	 * reload the flag has to be set again.
	 */
	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
