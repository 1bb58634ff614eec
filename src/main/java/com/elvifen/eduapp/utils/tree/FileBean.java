/*
 * Plain value holder whose three fields are set once in the constructor and read only through
 * getters.
 */
package com.elvifen.eduapp.utils.tree;

/**
 * 树形列表的一行：id、父 id（0 为顶层）和显示文字；附加说明（desc）没有谁读取，不保存。
 */
public class FileBean {

	private int id;
	private int pId;
	private String label;

	public FileBean(int id, int pId, String label, String desc) {
		this.id = id;
		this.pId = pId;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getLabel() {
		return label;
	}
}
