package com.solnonor.app.fragment.bean;

import java.util.List;

/**
 * The app config: the API root and the modules of the menu.
 */
public class AppConfigDao {

	private String api_root;
	private List<Modules> modules;

	public String getApi_root() {
		return api_root;
	}

	public List<Modules> getListModules() {
		return modules;
	}

	/**
	 * A configured module: its menu title, class and APIs.
	 */
	public static class Modules {

		private String title;
		private String classname;
		private String list_api;
		private String content_api;
		private List<Channel> channels;
		private Plusdata plusdata;

		public String getTitle() {
			return title;
		}

		public String getClassname() {
			return classname;
		}

		public String getList_api() {
			return list_api;
		}

		public String getContent_api() {
			return content_api;
		}

		public List<Channel> getListChannels() {
			return channels;
		}

		public Plusdata getPlusdata() {
			return plusdata;
		}

		/**
		 * A channel (column) of the module.
		 */
		public static class Channel {

			private String name;
			private String key;

			public String getName() {
				return name;
			}

			public String getKey() {
				return key;
			}
		}

		/**
		 * Extra data of a plugin or onepage module.
		 */
		public static class Plusdata {

			private String link;

			public String getLink() {
				return link;
			}
		}
	}
}
