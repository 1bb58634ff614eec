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
 * 对应部门或者班级的选择列表的适配器
 */
public class SendmsgDwAdapter extends BaseAdapter {

	public static final String TAG = "jw";
	/**
	 * Every node from the constructor's tree, parent before children. It is never changed
	 * afterwards, and allsdw is rebuilt from it in this order.
	 */
	private List<Node> allsCachedw = new ArrayList<Node>();//保存所有解析出来的节点数据
	private List<Node> allsdw = new ArrayList<Node>();//当前需要显示的所有节点
	private LayoutInflater lif;//布局解析对象
	/**
	 * Lets the anonymous checkbox listener reach the adapter, because inside that listener "this"
	 * is the listener.
	 */
	private SendmsgDwAdapter oThis = this;//当前对象的引用

	private boolean hasCheckBox = false;//定义是否有复选框的标记
	private int expandedIcon = -1;//已经展开的图标id
	private int collapsedIcon = -1;//折叠时的图标id
	public Context con;//上下文，在使用ListView的Activity的引用
	private AsyncImageLoader loader;//异步加载
	private boolean allowSelf;//是否允许选择自己，true为允许，false为否
	private String userId;//当前用户的ID

	private ListView dwview;//显示这个适配器内容的视图

	/**
	 * 唯一的构造函数
	 * 
	 * @param context
	 *            上下文，在使用ListView的Activity的引用
	 * @param rootNode
	 *            根节点
	 * @param jgList
	 *            显示这个部门列表的部门列表的主列表
	 * @param allowSeft
	 *            是否允许选择自己，true为允许，false为否
	 * @param userid
	 *            当前登录的用户ID
	 */
	public SendmsgDwAdapter(Context context, Node rootNode,
			ListView jgList, boolean allowSeft,String userid) {
		this.con = context;
		this.lif = (LayoutInflater) con
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.dwview = jgList;
		this.userId = userid;
		this.allowSelf = allowSeft;
		loader = new AsyncImageLoader(context);
		// Only the tree from this root is loaded. At first every node is shown, whatever its
		// expanded state.
		this.addNode(rootNode);
	}

	public List<Node> getNodes(){
		return allsCachedw;
	}
	/**
	 * 添加节点的递归方法
	 * 
	 * @param nodeInfo
	 *            需要添加的节点
	 */
	private void addNode(Node nodeInfo) {
		allsdw.add(nodeInfo);
		allsCachedw.add(nodeInfo);
		if (!nodeInfo.isLeaf()) {
			for (int i = 0; i < nodeInfo.getChildren().size(); i++) {
				addNode(nodeInfo.getChildren().get(i));
			}
		}
	}
	/**
	 * 设置节点的选中状态，其所有子节点也随之改变
	 * @param n
	 * 当前节点
	 * @param checked
	 * 当前节点的选中状态
	 */
	private void checkNode(Node n, boolean checked) {
		n.setChecked(checked && (allowSelf || !userId.equals(n.getValue())));
		for (int i = 0; i < n.getChildren().size(); i++) {
			checkNode(n.getChildren().get(i), checked);
		}
	}
	/**
	 * 获取被选中的节点
	 * 
	 * @return List<Node> 被选中的节点
	 */
	public List<Node> getSeletedNodes() {
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < allsCachedw.size(); i++) {
			Node node = allsCachedw.get(i);
			if (node.isChecked()) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * 过滤节点，关闭后需要隐藏的节点即从新的List中移走
	 */
	private void filterNode() {
		allsdw.clear();
		Node it;
		for (int i = 0; i < allsCachedw.size(); i++) {
			it = allsCachedw.get(i);
			if (!it.isParentCollapsed() || it.isRoot()) {
				allsdw.add(it);
			}
		}
	}

	/**
	 * 设置是否有复选框 此方法在有复选框时必须调用
	 * 
	 * @param hasCheckBox
	 *            是否有复选框，true表示有,false表示没有
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * 设置展开,折叠图标
	 * 
	 * @param expandedid
	 *            图片的id
	 * @param collapsedid
	 *            图片的id
	 */
	public void setExpandedCollapsedIcon(int expandedid, int collapsedid) {
		this.expandedIcon = expandedid;
		this.collapsedIcon = collapsedid;
	}

	/**
	 * setExpandLevel(设置展开的级别)
	 * 
	 * @param level
	 */
	public void setExpandLevel(int level) {
		allsdw.clear();
		Node it;
		for (int i = 0; i < allsCachedw.size(); i++) {
			it = allsCachedw.get(i);
			if (it.getLevel() <= level) {
				if (it.getLevel() < level) {
					it.setExpanded(true);
				} else {
					it.setExpanded(false); // 把level级别的父，哥哥间接点设置为关闭状态，让其父节点不要随同展开
				}

				allsdw.add(it);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 展开或折叠点击的项目
	 * 
	 * @param position
	 *            点击的项目
	 */
	public void ExpandOrCollapse(int position) {
		// The position must be inside allsdw, or get() throws. The null test only helps if the
		// list itself holds null.
		Node n = allsdw.get(position);
		// 判断列表中是否有该数据,有就要进行下边的操作，没有就跳过该操作
		if (n != null) {

			// 非叶子节点：切换展开/折叠状态
			if (!n.isLeaf()) {
				n.setExpanded(n.isExpanded() ? false : true);
				// 过滤掉节点
				filterNode();
				notifyDataSetChanged();
			} else {
				Log.d("jw", "=========ExpandOrCollapse==========" + n.isChecked());
				// With allowSelf false, a leaf whose value equals userId cannot be toggled. userId
				// must not be null here.
				if(!allowSelf){
					if (!userId.equals(n.getValue())) {
					checkNode(n, n.isChecked() ? false : true);
					notifyDataSetChanged();
					// Sent after every selection change so the receiver can re-read
					// getSeletedNodes().
					con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
				   }
				}else{
					checkNode(n, n.isChecked() ? false : true);
					notifyDataSetChanged();
					con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
					
				}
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
		// Ids are display positions, so they shift whenever rows are expanded or collapsed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.tongxunlu_jg_item, null);
			holder = new ViewHolder();
			holder.dwchbSelect = (CheckBox) convertView
					.findViewById(R.id.chbSelect);

			// The listener is attached once per inflated row. It reads its node from the checkbox
			// tag, so a recycled row acts on the node it currently shows.
			holder.dwchbSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Node Cn = (Node) v.getTag();
					if(!allowSelf){
						// The click has already toggled the box. When the node is the current user
						// and allowSelf is false, the box is unchecked again and nothing else
						// changes.
						if (!userId.equals(Cn.getValue())) {
				            checkNode(Cn, ((CheckBox) v).isChecked());
				            oThis.notifyDataSetChanged();
				            con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
						} else {
							((CheckBox) v).setChecked(false);			
						}
					}else{
						
						checkNode(Cn, ((CheckBox) v).isChecked());
			            oThis.notifyDataSetChanged();
			            con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
					}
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

			// Rebinds the recycled checkbox to this row's node before the state is shown.
			holder.dwchbSelect.setTag(n);
			holder.dwchbSelect.setChecked(n.isChecked());
			holder.dwchbSelect.setVisibility(View.VISIBLE);
			if (n.getIcon() == -1) {
				holder.dwivIcon.setVisibility(View.GONE);
			} else {
				holder.dwivIcon.setVisibility(View.VISIBLE);

				// getIsuser() must not be null. A value of "1" loads the head image, using the
				// default picture until it arrives.
				if (n.getIsuser().equals("1")) {
					int defalutImg = R.mipmap.my_administrtors;
					ImageUtils.setImageUrl(holder.dwivIcon, n.getHead()+""	, loader, defalutImg);
				}else{
					holder.dwivIcon.setImageResource(n.getIcon());
				}				
			}
			holder.dwtvText.setText(n.getText());
			holder.dwtvTextinfo.setText(n.getValue());
			holder.dwtvIsuer.setText(n.getIsuser());
			// 如果不是叶子节点则显示展开或折叠图标
			if (!n.isLeaf()) {
				holder.dwivExEc.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (expandedIcon != -1) {
						holder.dwivExEc.setImageResource(expandedIcon);
					}
				} else {
					if (collapsedIcon != -1) {
						holder.dwivExEc.setImageResource(collapsedIcon);
					}
				}
			} else {
				holder.dwivExEc.setVisibility(View.GONE);
			}

			// Indent is 30 px per level, so a node at level 2 gets 60 px of left padding.
			convertView.setPadding(n.getLevel() * 30, 3, 3, 3);
		}
		return convertView;
	}

	public class ViewHolder {
		CheckBox dwchbSelect;
		ImageView dwivIcon;
		ImageView dwivExEc;
		TextView dwtvText;
		TextView dwtvTextinfo;
		TextView dwtvIsuer;
	}
	
}
