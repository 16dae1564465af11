// Stand-in for Baidu Frontia's FrontiaUser: a signed-in account (id and name) and its profile detail.
package com.baidu.frontia;

public class FrontiaUser {
	private final String id;
	private final String name;

	public FrontiaUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static class FrontiaUserDetail extends FrontiaUser {
		private final String headUrl;

		public FrontiaUserDetail(String id, String name, String headUrl) {
			super(id, name);
			this.headUrl = headUrl;
		}

		public String getName() {
			return super.name;
		}

		public String getId() {
			return super.id;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
