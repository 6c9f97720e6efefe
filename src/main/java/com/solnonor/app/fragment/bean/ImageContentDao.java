package com.solnonor.app.fragment.bean;

import java.util.List;

/**
 * A picture gallery, as the images content API sends it.
 */
public class ImageContentDao {

	private String key;
	private String title;
	private String info_class;
	private String comment;
	private int iscollect;
	private List<Gallery> gallery;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo_class() {
		return info_class;
	}

	public String getComment() {
		return comment;
	}

	public int getIscollect() {
		return iscollect;
	}

	public List<Gallery> getGallery() {
		return gallery;
	}

	/**
	 * One picture of the gallery with its caption.
	 */
	public static class Gallery {

		private String url;
		private String text;

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}
	}
}
