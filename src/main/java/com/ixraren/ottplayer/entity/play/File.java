/*
 * Serializable container for a list of FileItem entries plus an int cur. Both constructors only
 * assign, so itemList may be null and cur is never checked against the list size.
 */
package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;
import java.util.List;

/**
 * 码率实体类
 */
public class File implements Serializable {
	public static final long serialVersionUID = 1L;
	public int cur ;
	public List<FileItem> itemList ;

	public File() {
	}

	public File(int cur, List<FileItem> itemList) {
		super();
		this.cur = cur;
		this.itemList = itemList;
	}

	public int getCur() {
		return cur;
	}

	public List<FileItem> getItemList() {
		return itemList;
	}

	public void setCur(int cur) {
		this.cur = cur;
	}

	public void setItemList(List<FileItem> itemList) {
		this.itemList = itemList;
	}
    
	
	@Override
	public String toString() {
		// Prints the list through List.toString, which calls FileItem.toString on each entry, so
		// the output grows with the list.
		StringBuilder builder = new StringBuilder("File [cur=").append(cur)
				.append(", itemList=").append(itemList)
				.append("]");
		return builder.toString();
	}
	
	
}
