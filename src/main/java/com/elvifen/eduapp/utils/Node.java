/*
 * A tree node for a selectable, expandable hierarchy. Children are kept in insertion order, while
 * the parent link is set separately through setParent. Level and visibility are worked out by
 * walking parent links on each call, and the checked, expanded and checkbox flags hold view state.
 */
package com.elvifen.eduapp.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录/选人树的节点：text 为显示名，value 为 id（部门 id、用户 id 或手机号）。
 * isuser 为 "1" 表示人员节点，此时 head 是头像地址、sex 是性别。
 */
public class Node {

	private String text;
	private String value;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private int icon = -1;
	private String head = "";
	private String isuser = "0";
	private String sex = "";
	private boolean checked = false;
	private boolean expanded = false;
	private boolean checkBox = true;

	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	/**
	 * This does not set the child's parent; callers must also call setParent for getLevel and
	 * isParentCollapsed to see the link.
	 */
	public void add(Node node) {
		children.add(node);
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/** 根为 0 级，往下每层加 1 */
	public int getLevel() {
		// Recursively walks the parent chain, so a person under a department under the root is at
		// level 2; the cost grows with depth.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** 任一上级节点收起时为 true（此节点不显示） */
	public boolean isParentCollapsed() {
		// True if the direct parent or any ancestor above it is collapsed, so an expanded parent
		// under a collapsed grandparent still hides this node. Roots are never hidden.
		return parent != null && (!parent.isExpanded() || parent.isParentCollapsed());
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIsuser() {
		return isuser;
	}

	public void setIsuser(String isuser) {
		this.isuser = isuser;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean hasCheckBox() {
		return checkBox;
	}

	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
	}
}
