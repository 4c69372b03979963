/*
 * Serializable group of three strings, title, id and cId, each null until a constructor or setter
 * assigns it.
 */
package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

/**
 * 语言详细信息
 */
public class LangItem implements Serializable {
	public static final long serialVersionUID = 1L;
	public String title = null;
	public String id = null;
	public String cId = null;

	public LangItem() {
	}

	public LangItem(String title, String id, String cId) {
		super();
		this.title = title;
		this.id = id;
		this.cId = cId;
	}
	
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The accessor names follow the field name cId exactly, giving getcId and setcId rather than
	 * getCId.
	 */
	public String getcId() {
		return cId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	@Override
	public String toString() {
		// Prints all three fields, and any null field appears as "null".
		StringBuilder builder = new StringBuilder().append("LangItem [title=")
				.append(title).append(", id=").append(id).append(", cId=")
				.append(cId).append("]");
		return builder.toString();
	}

}
