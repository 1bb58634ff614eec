package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one purchase record per row from a map of strings. Each fill step has its own try, so a
 * failure returns the row at once and skips the later steps.
 */
public class ShoppingListAdapter  extends BaseAdapter {
	private Context context = null;                                                                //记录上下文对象
	private List<Map<String,String>> recordList = new ArrayList<Map<String,String>>();            //记录信息列表
	private LayoutInflater layoutInflater = null;                                                //布局加载对象
	
	public ShoppingListAdapter(Context context)                                                    //构造器
	{
		this.context = context;                                                                    //记录上下文对象
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    //获取布局加载对象
	}
 
	public int getCount() {
		return recordList.size();
	}
	
	
	
	public Map<String, String> getMap(int pos) {                                                //获取指定选项所在行的Map数据源对象
		return recordList.get(pos);
	}
	
	/**
	 * Always returns null. Use getMap() to get a row's data.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Keeps the given list itself, not a copy. It must hold Map<String,String> entries and must
	 * not be null, since getCount() reads its size.
	 */
	public void setData(List contacts)                                                            //设置数据的方法
	{
		this.recordList=contacts;
		notifyDataSetChanged();                                                                    //刷新适配器
	}
	
	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _ConvertView = null;                                                                //记录项布局对象
		ItemView itemView = null;                                                                //项布局的组件对象
		Map<String, String> map = null;                                                            //记录选项对应的Map数据
		String state = null;                                                                    //审核状态
		
		try                                                                                        //捕获异常
		{
			try                                                                                    //捕获异常
			{
				if (convertView != null)                                                        //如果元素被填满
				{
					_ConvertView = convertView;                                                //记录项布局对象
					// A recycled view carries the ItemView set as its tag when it was inflated.
					itemView = (ItemView)_ConvertView.getTag();                                //获取项布局的组件对象
				}
				else                                                                            //元素没被填满
				{
					_ConvertView = this.layoutInflater.inflate(R.layout.shopping_list_item, null);    //获取项布局对象
					itemView = new ItemView();                                                    //获取项布局的组件对象
					
					//*****************设置项布局生成器的内容*********************
					itemView.txtYs = ((TextView)_ConvertView.findViewById(R.id.txtys));
					itemView.txtName = ((TextView)_ConvertView.findViewById(R.id.txt1));        //申请信息
					itemView.txtState = ((TextView)_ConvertView.findViewById(R.id.txt2));        //记录状态
					itemView.txtUser = ((TextView)_ConvertView.findViewById(R.id.txt4));        //申请人
					itemView.txtSetUser = ((TextView)_ConvertView.findViewById(R.id.txt6));        //设置人
					itemView.txtY = ((TextView)_ConvertView.findViewById(R.id.txt5));            //用途
					itemView.txtTime = ((TextView)_ConvertView.findViewById(R.id.txt3));        //使用时间
					itemView.wcl = ((TextView)_ConvertView.findViewById(R.id.wcl)); 
					//*****************设置项布局生成器的内容*********************
					
					_ConvertView.setTag(itemView);                                                //设置项布局的组件对象
				}
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}
			
			
			try                                                                                    //捕获异常
			{
				map = this.recordList.get(position);                                            //获取指定选项所在行的Map数据源对象
				
				// Stores the record id and the typeUser, dealUser and notNeedYS values on the name
				// view, so whoever reads the row later does not need the map.
				itemView.txtName.setTag(StringUtils.getStringFromMap(map, "id"));
				itemView.txtName.setTag(R.id.tag_first, StringUtils.getStringFromMap(map, "typeUser"));
				itemView.txtName.setTag(R.id.tag_second, StringUtils.getStringFromMap(map, "dealUser"));
				itemView.txtName.setTag(R.id.tag_three, StringUtils.getStringFromMap(map, "notNeedYS"));
				// With typeName "A" and name "B", this shows " < A > B".
				itemView.txtName.setText(" < "+StringUtils.getStringFromMap(map, "typeName")+" > " + StringUtils.getStringFromMap(map, "name"));
				
				state=StringUtils.getStringFromMap(map, "state");
				// "1" means passed and "2" means rejected. Any other value, including a missing
				// one, is shown as pending.
				if("1".equals(state)){
					itemView.txtState.setText("已通过");
					itemView.txtState.setTextColor(context.getResources().getColor(R.color.gongwenok));
					itemView.txtState.setBackgroundResource(R.drawable.gongwenstate1);
				}else if("2".equals(state)){
					itemView.txtState.setText("已驳回");
					itemView.txtState.setTextColor(context.getResources().getColor(R.color.gongwenbreak));
					itemView.txtState.setBackgroundResource(R.drawable.gongwenstate);
				}else{
					itemView.txtState.setText("待审核");
					// Opaque red in ARGB form.
					itemView.txtState.setTextColor(0xFFFF0000);
					itemView.txtState.setBackgroundResource(R.drawable.tkbh);
				}					
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}

			
			try                                                                                    //捕获异常
			{
				String ys=StringUtils.getStringFromMap(map, "ysstate");
				if(StringUtils.isNull(ys)){
					itemView.txtYs.setVisibility(View.GONE);
					itemView.txtYs.setText("");
				}else{
					// ysstate is HTML markup, so it is rendered rather than shown as raw text.
					itemView.txtYs.setText(Html.fromHtml(ys));					
					itemView.txtYs.setVisibility(View.VISIBLE);
				}				
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}
			
			try                                                                                    //捕获异常
			{
				
				itemView.txtUser.setText("申购人："+StringUtils.getStringFromMap(map, "user"));                    //	申购人
				
				// 当前用户在审核人列表中且记录待审核时显示标记
				String auditing_user_list=StringUtils.getStringFromMap(map, "auditing_user_list");
				String current_userid=StringUtils.getStringFromMap(map, "current_userid");
				// The id must match a whole entry of the list, bounded by non-alphanumeric characters.
				boolean isAuditor=StringUtils.containsId(auditing_user_list, current_userid);
				// The marker shows only when the user is found and the state is exactly "0". A
				// pending row with any other state value gets no marker.
				if(!isAuditor || !state.equals("0")){
					itemView.wcl.setVisibility(View.GONE);
				}else{
					itemView.wcl.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}

			
			
			
			try                                                                                    //捕获异常
			{
				String user=StringUtils.getStringFromMap(map, "setUser");
				if(StringUtils.isNull(user)){
					itemView.txtSetUser.setVisibility(View.GONE);
					itemView.txtSetUser.setText("");
				}else{
					// The value is rendered as HTML. An empty value hides the view and clears its
					// text instead.
					itemView.txtSetUser.setText(Html.fromHtml(StringUtils.getStringFromMap(map, "setUser")));                    //	设置对象    
					itemView.txtSetUser.setVisibility(View.VISIBLE);
				}				
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}			
			
			// An error in this last step is swallowed, and the row is returned as filled so far.
			try                                                                                    //捕获异常
			{
				itemView.txtY.setText("用途："+StringUtils.getStringFromMap(map, "why"));                    //	用途
				itemView.txtTime.setText("使用时间："+StringUtils.getStringFromMap(map, "time"));            //	使用时间
			}
			catch (Exception ex)                                                                //捕获到异常
			{
			}
		}
		catch (Exception ex)                                                                    //捕获到异常
		{
			return _ConvertView;                                                                //返回布局对象
		}

		return _ConvertView;                                                                    //返回布局对象
	}
	
	class ItemView                                                                                //项布局生成器
	{
		public TextView txtName;                                                                //记录视图
		public TextView txtState;                                                                //记录视图
		public TextView txtUser;                                                                //记录视图
		public TextView txtSetUser;                                                                //记录视图
		public TextView txtY;                                                                //记录视图
		public TextView txtTime;                                                                //记录视图
		public TextView txtYs;                                                                //记录视图
		public TextView wcl;
	} 

}
