/*
 * Serializable language entry with start and end strings and a list of LangItem. Every field
 * starts null and both constructors only assign, so callers must check for null before use.
 */
package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;
import java.util.List;

/**
 * 语言实体类
 */
public class Lang implements Serializable {
	public static final long serialVersionUID = 1L;
	public String start = null;
	public String end = null;
	public List<LangItem> items = null;
	
	
	public Lang() {
	}

	public Lang(String start, String end, List<LangItem> items) {
		super();
		this.start = start;
		this.end = end;
		this.items = items;
	}
	
	public String getEnd() {
		return end;
	}
	public List<LangItem> getItems() {
		return items;
	}
	public String getStart() {
		return start;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public void setItems(List<LangItem> items) {
		this.items = items;
	}
	public void setStart(String start) {
		this.start = start;
	}

	@Override
	public String toString() {
		// Prints items through List.toString, which calls LangItem.toString on each element; a
		// null list prints as "null".
		StringBuilder builder = new StringBuilder("Lang [start=").append(start)
				.append(", end=").append(end).append(", items=").append(items)
				.append("]");
		return builder.toString();
	}
	
	
}
