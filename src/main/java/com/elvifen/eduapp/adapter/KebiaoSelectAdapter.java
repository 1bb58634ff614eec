/*
 * Shows a tree of Node items as an indented, expandable list with optional checkboxes. The
 * constructor flattens the tree from the root into two lists in depth-first order: every node, and
 * the visible nodes that list positions refer to. Expanding or collapsing rebuilds the visible
 * list from the full one. Checking a node also checks its whole subtree. Each check change sends
 * the "com.elvifen.eduapp.Sendmsg" broadcast so other components can react to the selection.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.Node;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class KebiaoSelectAdapter extends BaseAdapter {
	public static final String TAG = "GwSelectAdapter";

	/**
	 * allsCachedw holds every node in pre-order. allsdw is the visible subset in the same order,
	 * and every position argument indexes allsdw.
	 */
	private List<Node> allsCachedw = new ArrayList<Node>();
	private List<Node> allsdw = new ArrayList<Node>();

	private LayoutInflater lif;

	/**
	 * Lets the anonymous checkbox listener in getView reach this adapter to refresh it.
	 */
	private KebiaoSelectAdapter oThis = this;
	private boolean hasCheckBox = false;

	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	public boolean myscroll = false;

	private Hashtable htheaddrawable =  new Hashtable();
	private ListView dwview;
	private Drawable defaultDrawable;
	private Context con;
	private BitmapManager bitmapManager = new BitmapManager();


	public KebiaoSelectAdapter(Context con, Node root, ListView jgList) {
		super();
		this.con = con;

		lif = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dwview = jgList;
		addNode(root);
	}

	/**
	 * Pre-order walk, parent before children. For root R with children A (child a1) and B, both
	 * lists become R, A, a1, B, so every node is visible until a filter runs.
	 */
	private void addNode(Node node) {
		allsdw.add(node);
		allsCachedw.add(node);
		if (!node.isLeaf()) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				addNode(node.getChildren().get(i));
			}
		}
	}

	/**
	 * Sets the flag on the node and, recursively, on all its descendants. Ancestors are left as
	 * they were.
	 */
	private void checkNode(Node node, boolean selected) {
		node.setChecked(selected);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), selected);
		}
	}

	/**
	 * Walks the full list, not the visible one, so checked nodes hidden under a collapsed parent
	 * are still returned.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> selectedNodes = new ArrayList<Node>();
		Node node;
		for (int i = 0; i < allsCachedw.size(); i++) {
			node = allsCachedw.get(i);
			if (node.isChecked()) {
				selectedNodes.add(node);
			}
		}
		return selectedNodes;
	}

	/**
	 * Keeps pre-order and adds a node unless isParentCollapsed reports it hidden. The root is
	 * always kept. It does not notify, so callers must.
	 */
	private void filterNode() {
		// 若父被收起，则不会显示子
		allsdw.clear();
		Node node;
		for (int i = 0; i < allsCachedw.size(); i++) {
			node = allsCachedw.get(i);
			if (!node.isParentCollapsed() || node.isRoot()) {
				allsdw.add(node);
			}
		}
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expandedIconID, int collapsedIconID) {
		this.expandedIcon = expandedIconID;
		this.collapsedIcon = collapsedIconID;
	}

	/**
	 * Nodes above the given level are expanded, nodes at it are shown collapsed, and deeper ones
	 * are left out. With level 1: level-0 nodes are expanded, level-1 nodes are shown collapsed,
	 * and level 2 and below are dropped.
	 */
	public void setExpandLevel(int level) {
		allsdw.clear();
		Node node;
		for (int i = 0; i < allsCachedw.size(); i++) {
			node = allsCachedw.get(i);
			if (node.getLevel() <= level) {
				if (node.getLevel() < level) {
					node.setExpanded(true);
				} else {
					node.setExpanded(false);
				}
				allsdw.add(node);
			}
		}
		notifyDataSetChanged();
	}

	// 展开、合拢单位
	// 注意，过滤不是绝对的删除，应该是设定节点不「挂」在树上，但能回忆起自的存在
	public void ExpandOrCollapse(int position) {
		// 获取选择的Node
		Node dnode = allsdw.get(position);
		// A branch toggles its expansion and refilters. A leaf toggles its checked state and sends
		// the selection broadcast instead.
		if (dnode != null) {
			if (!dnode.isLeaf()) {
				// 展开结点或者隐藏结点
				dnode.setExpanded(!dnode.isExpanded());
				// 过滤掉结点
				filterNode();
				notifyDataSetChanged();
				myscroll = false;

			} else {
				Log.d(TAG, "=========ExpandOrCollapse==========");
				checkNode(dnode, !dnode.isChecked());
				oThis.notifyDataSetChanged();

				con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));


			}
		}
	}

	@Override
	public int getCount() {
		return allsdw.size();
	}

	@Override
	public Object getItem(int position) {
		return allsdw.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The checkbox listener is attached once, when the row is inflated. It works on whatever node
	 * is in the box's tag, so the tag must be reset on every bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		final ViewHolder hd;
		if (convertView == null) {
			v = lif.inflate(R.layout.tongxunlu_jg_item,null);
			hd = new ViewHolder();
			hd.dwchbSelect = (CheckBox) v.findViewById(R.id.chbSelect);
			hd.dwchbSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time onClick runs, the click has already flipped the box, so its new
					// state is pushed to the node's subtree.
					final CheckBox box = (CheckBox) v;
					final Node node = (Node) box.getTag();
					checkNode(node, box.isChecked());
					oThis.notifyDataSetChanged();

				 con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));

				}
			});
			hd.dwivIcon = (ImageView) v.findViewById(R.id.ivIcon);
			hd.dwtvText = (TextView) v.findViewById(R.id.tvText);
			hd.dwivExEc = (ImageView) v.findViewById(R.id.ivExEc);
			hd.dwtvTextinfo = (TextView) v.findViewById(R.id.tvPadding);
			hd.dwtvIsuer = (TextView) v.findViewById(R.id.tvIsuser);
			v.setTag(hd);
		} else {
			v = convertView;
			hd = (ViewHolder) v.getTag();
		}
		final Node n = allsdw.get(position);
		if (n != null) {
			// Rebinding the tag points a recycled checkbox at this row's node, not the one it
			// showed before.
			hd.dwchbSelect.setTag(n);// 把节点和这个组件关联起来
			hd.dwchbSelect.setChecked(n.isChecked());
			// The box is shown only when both the adapter-wide flag and the node allow it.
			if (n.hasCheckBox() && hasCheckBox) {
				hd.dwchbSelect.setVisibility(View.VISIBLE);
			} else {
				hd.dwchbSelect.setVisibility(View.GONE);
			}
			// An icon id of -1 means the node has no icon, so the view is hidden.
			if (n.getIcon() == -1) {
				hd.dwivIcon.setVisibility(View.GONE);
			} else {
				hd.dwivIcon.setVisibility(View.VISIBLE);
				// User nodes (isuser "1") show a default drawable and record their head image URL
				// in the table. Other nodes show their own icon resource.
				if(n.getIsuser().equals("1")){
					if(n.getSex().equals("2")){
						defaultDrawable = con.getResources().getDrawable(R.mipmap.my_administrtors);

					}else{
						defaultDrawable = con.getResources().getDrawable(R.mipmap.my_administrtors);

					}
					htheaddrawable.put(""+position,Urls.IMAGE_BASE_PATH+n.getHead());
					htheaddrawable.put(""+(position+10000000),defaultDrawable);
					hd.dwivIcon.setImageDrawable(defaultDrawable);


				}else {
					hd.dwivIcon.setImageResource(n.getIcon());
					htheaddrawable.put("" + (position + 10000000), n.getIcon());
				}


				// Table keys are derived from position: position for the head URL, position+10000
				// for the ImageView, and position+10000000 for the drawable or icon id.
				htheaddrawable.put(""+(position+10000),hd.dwivIcon);





			}
			hd.dwtvText.setText(n.getText());
			hd.dwtvTextinfo.setText(n.getValue());
			hd.dwtvIsuer.setText(n.getIsuser());


			// Only branches show the expand marker. If the matching icon id is still -1, the image
			// view keeps whatever image it already had.
			if (n.isLeaf()) {
				hd.dwivExEc.setVisibility(View.GONE);
			} else {
				hd.dwivExEc.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (expandedIcon != -1) {
						hd.dwivExEc.setImageResource(expandedIcon);
					}
				} else {
					if (collapsedIcon != -1) {
						hd.dwivExEc.setImageResource(collapsedIcon);
					}
				}
			}
			// 通过缩进来标识levels
			v.setPadding(n.getLevel() * 30, 3, 3, 3);
		}

		return v;
	}

	// 封装list 中每一个Item的View 内容
	public class ViewHolder {
		CheckBox dwchbSelect;
		ImageView dwivIcon;
		TextView dwtvText;
		ImageView dwivExEc;
		TextView dwtvTextinfo;
		TextView dwtvIsuer;
	}

}
