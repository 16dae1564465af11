/*
 * Holds the server's app version, its download path and the release text.
 */
package com.renrorio.employment.beans;

/**
 * The server's app version and where to download it.
 */
public class Version {
	/**
	 * Kept as text; any comparison with the installed version happens elsewhere.
	 */
	private String version;
	private String path;
	private String content;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
