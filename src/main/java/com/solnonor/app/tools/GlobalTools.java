/*
 * Builds API addresses from the configured api_root plus a path and encoded query pairs. It
 * fetches them with a blocking GET that carries the TOKEN header and parses the UTF-8 body with
 * one Gson instance. Typed lists go through list with a TypeToken; status replies go through
 * message, which reads the msg field. Since api reads HandApplication.appConfigDao, the config
 * must be loaded before any other call; getConfig itself uses the config_url resource.
 */
package com.solnonor.app.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solnonor.app.Const;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.ArticleContentDao;
import com.solnonor.app.fragment.bean.ArticleListDao;
import com.solnonor.app.fragment.bean.CommentDao;
import com.solnonor.app.fragment.bean.CountryMoreNewsDao;
import com.solnonor.app.fragment.bean.HomeListDao;
import com.solnonor.app.fragment.bean.ImageContentDao;
import com.solnonor.app.fragment.bean.UserDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The news API client. Every call blocks, so the screens run it off the main thread; a failed
 * call throws with a message that the screens show.
 */
public class GlobalTools {

	/**
	 * Used only to read the config_url string resource.
	 */
	private final Context context;
	private final Gson gson = new Gson();

	public GlobalTools(Context context) {
		this.context = context;
	}

	/** The app config, from the config_url setting. */
	public AppConfigDao getConfig() throws Exception {
		return gson.fromJson(get(context.getString(R.string.config_url)), AppConfigDao.class);
	}

	/**
	 * listApi is the path under api_root, so each column can use its own list endpoint with the
	 * same columnid, page and pagesize parameters.
	 */
	public List<ArticleListDao> getArticleList(String columnId, String listApi, String page,
			String pageSize) throws Exception {
		return list(api(listApi, "columnid", columnId, "page", page, "pagesize", pageSize),
				new TypeToken<List<ArticleListDao>>() {
				}.getType());
	}

	/** The topics; the first two arguments are not used by the topic API. */
	public List<ArticleListDao> getProjectList(String columnId, String listApi, String page,
			String pageSize) throws Exception {
		return list(api("/special/list", "page", page, "pagesize", pageSize),
				new TypeToken<List<ArticleListDao>>() {
				}.getType());
	}

	public List<CountryMoreNewsDao> getMoreNews(String key, String newstype, int page, int pageSize)
			throws Exception {
		return list(api("/plugin/zq-api/morenews", "id", key, "newstype", newstype, "page",
				String.valueOf(page), "pagesize", String.valueOf(pageSize)),
				new TypeToken<List<CountryMoreNewsDao>>() {
				}.getType());
	}

	public ImageContentDao getImageByKey(String key, String contentApi) throws Exception {
		// openid is empty when signed out, because openid() returns an empty string then and api
		// sends a null value as empty too.
		return gson.fromJson(get(api(contentApi, "key", key, "openid", openid())),
				ImageContentDao.class);
	}

	public ArticleContentDao getNewsById(String key, String contentApi) throws Exception {
		return gson.fromJson(get(api(contentApi, "key", key, "openid", openid())),
				ArticleContentDao.class);
	}

	/** The articles of a topic, or null when they cannot be had. */
	public HomeListDao getConverge(String key) {
		try {
			// Any failure, network or parsing, returns null instead of throwing, so callers have
			// to check for null.
			return gson.fromJson(get(api("/special/converge", "id", key)), HomeListDao.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<ArticleListDao> Search(String key, int page) throws Exception {
		// The page size is fixed at 10 here, while the other list calls take it as an argument.
		return list(api("/search", "key", key, "page", String.valueOf(page), "pagesize", "10"),
				new TypeToken<List<ArticleListDao>>() {
				}.getType());
	}

	/** Posts a comment and returns the server's message. */
	public String ToComment(String key, String text, String openid) throws Exception {
		return message(api("/comment/add", "key", key, "content", text, "openid", openid));
	}

	/** Signs in; a refused sign-in throws with the server's message. */
	public UserDao login(String username, String password) throws Exception {
		JsonObject result = gson.fromJson(get(api("/user/login", "username", username,
				"password", password)), JsonObject.class);
		// A reply without openid counts as refused; its msg becomes the exception message, which
		// LoginActivity shows.
		if (!result.has("openid")) {
			throw new Exception(result.get("msg").getAsString());
		}
		// The JsonObject already parsed is mapped into UserDao directly, without parsing the text
		// again.
		return gson.fromJson(result, UserDao.class);
	}

	/** COLLECT or NOCOLLECT an item for the user; returns the server's message. */
	public String collect(String type, String key, String infoClass, String openid)
			throws Exception {
		return message(api("/user/collect", "type", type, "key", key, "info_class", infoClass,
				"openid", openid));
	}

	public List<CommentDao> getComments(String id, String type) throws Exception {
		return list(api("/comment/list", "id", id, "type", type),
				new TypeToken<List<CommentDao>>() {
				}.getType());
	}

	private String openid() {
		return HandApplication.user == null ? "" : HandApplication.user.getOpenid();
	}

	private String message(String url) throws Exception {
		// Only the msg field of the reply is returned; all other fields are dropped.
		return gson.fromJson(get(url), JsonObject.class).get("msg").getAsString();
	}

	/**
	 * The Type from a TypeToken keeps the element type that erasure would lose, so Gson builds the
	 * right bean objects for T.
	 */
	private <T> List<T> list(String url, Type type) throws Exception {
		return gson.fromJson(get(url), type);
	}

	/** The address of an API path under api_root with its query parameters (name, value, ...). */
	private static String api(String path, String... params) throws IOException {
		StringBuilder url = new StringBuilder(HandApplication.appConfigDao.getApi_root()).append(path);
		// Parameters arrive as name, value pairs, with index i the name and i + 1 its value. For
		// example, api("/search", "key", "a b", "page", "1") gives api_root +
		// "/search?key=a+b&page=1", because URLEncoder turns the space into a plus. Only values
		// are encoded; names are appended as they are, and a null value becomes empty.
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		return url.toString();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 10 seconds to connect and 15 seconds for each read, so a server that does
		// not answer ends in an IOException on the calling thread.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("TOKEN", Const.APPTOKEN);
		try {
			// Any status other than 200 throws with the code in the message, and the screens show
			// that message as it is.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("网络异常:" + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Collects every byte before decoding, so a multi-byte UTF-8 character split across
			// two buffers is still decoded whole.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The connection is released whether the read succeeds or throws.
			conn.disconnect();
		}
	}
}
