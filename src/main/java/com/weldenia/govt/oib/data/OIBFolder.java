/*
 * Describes one folder in a tree: its id, name, parent id and level, whether it has subfolders,
 * and whether it is selected. It is Serializable, and its serialVersionUID is fixed at 1.
 */
package com.weldenia.govt.oib.data;

import java.io.Serializable;

public class OIBFolder implements Serializable{
	/**
	 * All four values, including parentFolderId and level, are strings. Nothing here parses or
	 * checks them.
	 */
	private String folderName, parentFolderId, level, folderId;
	/**
	 * Both flags start false. Their accessors use get/set names such as getIsSelected rather than
	 * an is prefix.
	 */
	private boolean isContainsSubFolders, isSelected=false;
	private static final long serialVersionUID = 1L;
	
	
	public String getFolderId() {
		return folderId;
	}
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public boolean getIsContainsSubFolders() {
		return isContainsSubFolders;
	}
	public void setIsContainsSubFolders(boolean isContainsSubFolders) {
		this.isContainsSubFolders = isContainsSubFolders;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getParentFolderId() {
		return parentFolderId;
	}
	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}
	public boolean getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	

}
