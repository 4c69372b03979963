/*
 * Channel subtype that adds only an int catId with its getter and setter.
 */
package com.ralredor.tvcore.epg.model;

public class PPtvChannel extends Channel {
	public int catId;

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}
}
