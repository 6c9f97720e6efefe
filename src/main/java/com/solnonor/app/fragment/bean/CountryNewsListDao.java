package com.solnonor.app.fragment.bean;

import java.util.List;

/**
 * A town's company and trend news.
 */
public class CountryNewsListDao {

	private List<Companynes> companynes;
	private List<Trend> trend;

	public List<Companynes> getCompanynes() {
		return companynes;
	}

	public List<Trend> getTrend() {
		return trend;
	}

	/**
	 * A company news row of the town.
	 */
	public static class Companynes {

		private String newsid;
		private String title;
		private String nwstime;

		public String getNewsid() {
			return newsid;
		}

		public String getTitle() {
			return title;
		}

		public String getNwstime() {
			return nwstime;
		}
	}

	/**
	 * A trend news row of the town: the same fields as a company news row.
	 */
	public static class Trend extends Companynes {
	}
}
