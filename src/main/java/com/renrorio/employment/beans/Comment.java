/*
 * Holds one comment on goods: id, author name, text, score and time, all as Strings.
 */
package com.renrorio.employment.beans;

/**
 * A comment on goods.
 */
public class Comment {
	private String id;
	private String name;
	private String content;
	/**
	 * score and time stay as unparsed text; this class does no conversion.
	 */
	private String score;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
