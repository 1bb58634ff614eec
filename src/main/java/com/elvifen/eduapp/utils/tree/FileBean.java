package com.elvifen.eduapp.utils.tree;

/**
 * 树形列表的一行：id、父 id（0 为顶层）、显示文字和附加说明。
 */
public class FileBean {

	private int id;
	private int pId;
	private String label;
	private String desc;

	public FileBean(int id, int pId, String label, String desc) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.desc = desc;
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

	public String getDesc() {
		return desc;
	}
}
