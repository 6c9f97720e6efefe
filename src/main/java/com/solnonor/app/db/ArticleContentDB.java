package com.solnonor.app.db;

import com.solnonor.app.fragment.bean.ArticleContentDao;

/**
 * A cached article (FinalDb table ArticleContentDB), read back when there is no network: the
 * article's fields plus the table's own id.
 */
public class ArticleContentDB extends ArticleContentDao {

	private int id;
}
