/*
 * Shows a tree of Node objects as a flat, indented list in which branches can be expanded and
 * collapsed and people can be checked. allsCachedw holds every node in depth-first order, parents
 * before children. allsdw holds only the rows currently shown and is rebuilt by filterNode or
 * setExpandLevel. Checking a node, from a row tap on a leaf or from a checkbox, marks it and all
 * its descendants, redraws the list and sends a broadcast with action
 * "com.elvifen.eduapp.Sendmsg". getSeletedNodes then reports checked nodes across the whole tree,
 * hidden ones included.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构树
 */
public class SendmsgBdAdapter extends BaseAdapter {
	public static final String TAG = "SendmsgBdAdapter";
	private LayoutInflater lif;
	/**
	 * Every node in the tree, in the order addNode reached them. This list is never filtered.
	 */
	private List<Node> allsCachedw = new ArrayList<Node>();
	/**
	 * The rows currently shown. Adapter positions index into this list.
	 */
	private List<Node> allsdw = new ArrayList<Node>();
	/**
	 * Gives the anonymous checkbox listener a reference to this adapter.
	 */
	private SendmsgBdAdapter oThis = this;
	private boolean hasCheckBox = false;
	/**
	 * A value of -1 means no icon was given, and getView then leaves the arrow image unchanged.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	private ListView dwview;
	private AsyncImageLoader loader;
	private Context con;
	public SendmsgBdAdapter(Context con, Node dwrootNode,ListView jgList) {
		this.con = con;
		lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dwview=jgList;
		loader = new AsyncImageLoader(con);
		// Before any expand level is set, allsdw holds the whole tree, so every node is shown.
		addNode(dwrootNode);
	}
	/**
	 * Adds the node and then each child subtree in turn, so a parent always comes before its
	 * descendants in both lists.
	 */
	private void addNode(Node node) {  //层级
		allsdw.add(node);
		allsCachedw.add(node);
		if (!node.isLeaf()) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				addNode(node.getChildren().get(i));
			}
		}
	}
	/**
	 * The check state spreads down to all descendants but never up, so a parent's state does not
	 * change when one of its children is checked.
	 */
	private void checkNode(Node node, boolean checked) { //选择机构人员
		node.setChecked(checked);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), checked);
		}		
	}	
	/**
	 * Scans the full cache rather than the shown rows, so it includes checked nodes inside
	 * collapsed branches and checked branch nodes.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> seletedNodes = new ArrayList<Node>();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node n = allsCachedw.get(i);
			if (n.isChecked()) {
				seletedNodes.add(n);
			}
		}
		return seletedNodes;
	}

	/**
	 * Keeps the cache order and shows the root plus every node that Node.isParentCollapsed reports
	 * as not hidden.
	 */
	private void filterNode() {
		allsdw.clear();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node n = allsCachedw.get(i);
			if (n.isParentCollapsed() == false || n.isRoot()) {
				allsdw.add(n);
			}
		}
	}
	/**
	 * 设置是否要CheckBox
	 * 
	 * @param hasCheckBox
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * 设置展开、合并的图标
	 * 
	 * @param expandedIcon
	 * @param collapsedIcon
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * 设置显示的展开级别
	 * 
	 * @param expandLevel
	 */
	public void setExpandLevel(int expandLevel) {
		allsdw.clear();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node n = allsCachedw.get(i);
			if (n.getLevel() <= expandLevel) {
				if (n.getLevel() < expandLevel) {//层级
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
	 * 展开或合并树
	 * 
	 * @param position
	 */
	public void ExpandOrCollapse(int position) {
		// position refers to the shown rows, matching getView, and not to the full tree.
		Node n = allsdw.get(position);
		if (n != null) {
			if (n.isLeaf() == false) {
				// The expanded flag is flipped first, so that filterNode recomputes the visible
				// rows with the new state.
				n.setExpanded(!n.isExpanded());
				filterNode();
				notifyDataSetChanged();
            } else {
            	Log.d(TAG, "=========ExpandOrCollapse==========");
				// Tapping a leaf row toggles its check, in the same way the checkbox does.
				checkNode(n,!n.isChecked() );
				notifyDataSetChanged();
				// Sent after every check change so that listeners can call getSeletedNodes again.
				con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg" ));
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.tongxunlu_jg_item, null);
			viewHolder = new ViewHolder();
			viewHolder.dwchbSelect = (CheckBox) convertView.findViewById(R.id.chbSelect);
			// The listener is attached once per inflated view and reads its node from the tag on
			// each click. Because the tag is reset on every bind, a recycled checkbox always acts
			// on the row it currently shows.
			viewHolder.dwchbSelect.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Node n = (Node) v.getTag();
					// Uses the checkbox state after the click and applies it to the node and every
					// node below it.
					checkNode(n, ((CheckBox) v).isChecked());			
					oThis.notifyDataSetChanged();
					con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg" ));
				}
			});		
			viewHolder.dwivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.dwtvText = (TextView) convertView.findViewById(R.id.tvText);
			viewHolder.dwivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);			
			viewHolder.dwtvTextinfo = (TextView) convertView.findViewById(R.id.tvPadding);
			viewHolder.dwtvIsuser = (TextView) convertView.findViewById(R.id.tvIsuser);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Node n = allsdw.get(position);
		if (n != null) {
			
			viewHolder.dwchbSelect.setTag(n);
			viewHolder.dwchbSelect.setChecked(n.isChecked());
			viewHolder.dwchbSelect.setVisibility(View.VISIBLE);
			
			// An icon of -1 hides the icon view.
			if (n.getIcon() == -1) {
				viewHolder.dwivIcon.setVisibility(View.GONE);
			} else {
				viewHolder.dwivIcon.setVisibility(View.VISIBLE);
				// For a person node (isuser "1"), the head value is loaded through ImageUtils with
				// my_administrtors as the fallback image. Other nodes show their own icon
				// resource.
				if (n.getIsuser().equals("1")) {
				 ImageUtils.setImageUrl(viewHolder.dwivIcon, String.valueOf(n.getHead()), loader, R.mipmap.my_administrtors);
				}else {
					viewHolder.dwivIcon.setImageResource(n.getIcon());
				}
			}		
			viewHolder.dwtvText.setText(n.getText());
			viewHolder.dwtvTextinfo.setText(n.getValue());
			viewHolder.dwtvIsuser.setText(n.getIsuser());
			if (n.isLeaf()) {
				viewHolder.dwivExEc.setVisibility(View.GONE);
			} else {
				viewHolder.dwivExEc.setVisibility(View.VISIBLE);
				if (n.isExpanded()){
					// When no arrow icons were given, the image keeps whatever it showed when the
					// view was last bound.
					if (expandedIcon != -1) {
						viewHolder.dwivExEc.setImageResource(expandedIcon);
					}
				} else {
					if (collapsedIcon != -1) {
						viewHolder.dwivExEc.setImageResource(collapsedIcon);
					}
				}
			}			
			// Each tree level indents the row by 30 more pixels on the left.
			convertView.setPadding(n.getLevel() * 30, 3, 3, 3);
		}
		return convertView;
	}

	public class ViewHolder  {
		CheckBox dwchbSelect;
		ImageView dwivIcon;
		ImageView dwivExEc;
		TextView dwtvText;
		TextView dwtvTextinfo;
		TextView dwtvIsuser;
	}

}
