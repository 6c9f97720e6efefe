/*
 * Wraps a topic's article rows in one list field, which GlobalTools.getConverge fills from the
 * converge API's JSON.
 */
package com.solnonor.app.fragment.bean;

import java.util.List;

/**
 * The articles of one topic.
 */
public class HomeListDao {

	private List<ArticleListDao> list;

	public List<ArticleListDao> getList() {
		return list;
	}

	public void setList(List<ArticleListDao> list) {
		this.list = list;
	}
}
