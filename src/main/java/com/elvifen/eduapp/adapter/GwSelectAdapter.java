/*
 * Shows a tree of Node objects as an indented list whose branches can be expanded, collapsed and
 * checked. The constructor walks the tree once into a pre-order cache of all nodes. A second list
 * holds the nodes now shown and is rebuilt from that cache by filterNode or setExpandLevel.
 * ExpandOrCollapse, given a shown position, toggles a branch's expansion or a leaf's check mark,
 * while the row check box checks or clears a node with its whole subtree. Check changes send a
 * com.elvifen.eduapp.Sendmsg broadcast, and getSeletedNodes reads checked nodes from the full
 * cache.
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

public class GwSelectAdapter extends BaseAdapter {
	public static final String TAG = "GwSelectAdapter";
	/* 缓存所有Node */
	private List<Node> allsCachedw = new ArrayList<Node>();
	/* 根据expand属性过滤得到的Node */
	private List<Node> allsdw = new ArrayList<Node>();
	private Context con;
	private LayoutInflater lif;
	/**
	 * Lets the check box listener, an anonymous class, call notifyDataSetChanged on this adapter.
	 */
	private GwSelectAdapter oThis = this;
	/* 是否有checkBox */
	private boolean hasCheckBox = true;
	public boolean myscroll = false;
	private Drawable defaultDrawable;
	/* 展开或缩进的icon */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	private ListView dwview;
	/**
	 * Per-position cache filled during binding; getView shows how its keys are formed.
	 */
	private Hashtable htheaddrawable = new Hashtable();
	private BitmapManager bitmapManager=new BitmapManager();

	public GwSelectAdapter(Context context, Node jgNode, ListView jgList) {
		con = context;
		lif = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dwview = jgList;
		addNode(jgNode);
	}

	/**
	 * Pre-order: a node is added before its children, so both lists begin in tree order and every
	 * node starts out shown, whatever its expanded state.
	 */
	private void addNode(Node n) {
		allsdw.add(n);
		allsCachedw.add(n);
		if (!n.isLeaf())
		{
			for (int i = 0; i < n.getChildren().size(); i++) {
				addNode(n.getChildren().get(i));
			}
		}
	}

	/*
	 * 递归实现
	 */
	private void checkNode(Node node, boolean isChooSed) {
		// 选中节点
		node.setChecked(isChooSed);
		// 递归选中子节点
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isChooSed);
		}
	}

	/**
	 * Scans the whole cache, not just the shown rows, so checked nodes under collapsed branches
	 * are included, in pre-order.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> result = new ArrayList<Node>();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node n = allsCachedw.get(i);
			if (n.isChecked()) {
				result.add(n);
			}
		}
		return result;
	}

	/**
	 * Rebuilds the shown list from the cache in pre-order; which nodes pass depends on
	 * Node.isParentCollapsed, and the root always stays.
	 */
	private void filterNode() {
		allsdw.clear();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node n = allsCachedw.get(i);
			if (!n.isParentCollapsed() || n.isRoot()) {
				allsdw.add(n);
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
	 * Nodes above the given level are expanded, those at it are shown collapsed, and deeper ones
	 * are hidden; e.g. with level 1, level-0 nodes are expanded and level-1 nodes are shown
	 * collapsed.
	 */
	public void setExpandLevel(int level) {
		allsdw.clear();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node n = allsCachedw.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level) {
					n.setExpanded(true);
				} else {
					n.setExpanded(false);
				}
				allsdw.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The position indexes the shown list, not the cache. A branch toggles its expansion and the
	 * shown list is refiltered; a leaf toggles its check mark and then broadcasts.
	 */
	public void ExpandOrCollapse(int position) {
		Node n = allsdw.get(position);
		if (n != null) {
			
			if (!n.isLeaf()) {
				// 展开或折叠
				n.setExpanded(!n.isExpanded());
				filterNode();
				notifyDataSetChanged();
				myscroll = false;
			} else {
				Log.d(TAG, "=========ExpandOrCollapse==========");
				checkNode(n, !n.isChecked());
				notifyDataSetChanged();
				con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
			}
		}
	}

	public int getCount() {
		return allsdw.size();
	}

	public Object getItem(int position) {
		return allsdw.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.tongxunlu_jg_item, null);
			holder = new ViewHolder();
			holder.dwchbSelect = (CheckBox) convertView
					.findViewById(R.id.chbSelect);
			// Attached once per inflated view, the listener reads its node from the tag set at
			// each bind, so a recycled check box always acts on the node now shown; checking a
			// branch sets its whole subtree.
			holder.dwchbSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Node n = (Node) v.getTag();
					checkNode(n, ((CheckBox) v).isChecked());
					oThis.notifyDataSetChanged();
					con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
				}
			});
			holder.dwivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.dwtvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.dwivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
			holder.dwtvTextinfo = (TextView) convertView
					.findViewById(R.id.tvPadding);
			holder.dwtvIsuer = (TextView) convertView
					.findViewById(R.id.tvIsuser);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Node n = allsdw.get(position);
		if (n != null) {
			holder.dwchbSelect.setTag(n);
			holder.dwchbSelect.setChecked(n.isChecked());
			holder.dwchbSelect.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
			if (n.getIcon() == -1) {
				// 无图标内容
				holder.dwivIcon.setVisibility(View.GONE);
			} else {
				// 显示图标内容
				holder.dwivIcon.setVisibility(View.VISIBLE);
				// getIsuser and getSex must be non-null here, since equals is called on them.
				if (n.getIsuser().equals("1")) {
					// 人员
					if(n.getSex().equals("2")){
						defaultDrawable = con.getResources().getDrawable(
								R.mipmap.my_administrtors);
					}else{
						defaultDrawable = con.getResources().getDrawable(
								R.mipmap.my_administrtors);
					}
					// Each position has three entries, keyed as decimal strings: the position
					// holds the head image URL for users, position plus 10000 the icon view, and
					// position plus 10000000 the default drawable or the icon resource; e.g.
					// position 7 uses "7", "10007" and "10000007".
					htheaddrawable.put(""+ position, Urls.IMAGE_BASE_PATH + n.getHead());
					htheaddrawable.put(""+ (position+10000000), defaultDrawable);
					holder.dwivIcon.setImageDrawable(defaultDrawable);
				} else {
					// 机构
					holder.dwivIcon.setImageResource(n.getIcon());
					htheaddrawable.put(""+ (position+10000000), n.getIcon());
				}
				htheaddrawable.put(""+ (position+10000), holder.dwivIcon);
			}
			holder.dwtvText.setText(n.getText());
			holder.dwtvTextinfo.setText(n.getValue());
			holder.dwtvIsuer.setText(n.getIsuser());
			// Leaves hide the expand icon. A branch shows the expanded or collapsed icon only if
			// one was set with setExpandedCollapsedIcon, otherwise the view keeps its previous
			// image.
			if (n.isLeaf()) {
				holder.dwivExEc.setVisibility(View.GONE);
			} else {
				holder.dwivExEc.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (expandedIcon != -1)
						holder.dwivExEc.setImageResource(expandedIcon);
				} else {
					if (collapsedIcon != -1)
						holder.dwivExEc.setImageResource(collapsedIcon);
				}
			}
			// Indents 30 pixels per level, e.g. level 2 gets a left padding of 60.
			convertView.setPadding(30 * n.getLevel(), 3, 3, 3);
		}
		return convertView;
	}

	 public class ViewHolder {
		TextView dwtvText;
		 TextView dwtvIsuer;
		ImageView dwivIcon;
		ImageView dwivExEc;
		CheckBox dwchbSelect;
		TextView dwtvTextinfo;
	}

}
