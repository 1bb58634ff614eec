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
 * Shows one use record per row. s1 decides the wording: "0" is an ordinary borrowed item and any
 * other value is a consumable.
 */
public class ShoppingUseListAdapter  extends BaseAdapter {

	private List<Map<String,String>> recordList = new ArrayList<Map<String,String>>();            //记录信息列表
	private LayoutInflater layoutInflater = null;                                                //布局加载对象
	
	public ShoppingUseListAdapter(Context context)                                                    //构造器
	{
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
	 * not be null.
	 */
	public void setData(List records)                                                            //设置数据的方法
	{
		this.recordList=records;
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
		String s1 = null;                                                                        //领用：1  使用：0
		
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
					_ConvertView = this.layoutInflater.inflate(R.layout.shopping_use_item, null);    //获取项布局对象
					itemView = new ItemView();                                                    //获取项布局的组件对象
					
					//*****************设置项布局生成器的内容*********************
					itemView.txtName = ((TextView)_ConvertView.findViewById(R.id.txt1));        //申请信息
					itemView.txtState = ((TextView)_ConvertView.findViewById(R.id.txt2));        //记录状态
					itemView.txtState2 = ((TextView)_ConvertView.findViewById(R.id.txt4));          //记录状态
					itemView.txtUser = ((TextView)_ConvertView.findViewById(R.id.txt3));        //申请人
					itemView.txtY = ((TextView)_ConvertView.findViewById(R.id.txt6));            //数量
					itemView.txtTime = ((TextView)_ConvertView.findViewById(R.id.txt5));        //使用时段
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
				s1 =StringUtils.getStringFromMap(map, "s1");
				itemView.txtName.setTag(StringUtils.getStringFromMap(map, "id"));
				// If s1 is null, the exception returns the row before its name is set.
				if(s1.equals("0")){
					itemView.txtName.setText(StringUtils.getStringFromMap(map, "typeName")+" > " + StringUtils.getStringFromMap(map, "name")+"(普通)");
				}else{
					itemView.txtName.setText(StringUtils.getStringFromMap(map, "typeName")+" > " + StringUtils.getStringFromMap(map, "name")+"(耗材)");
				}
			
				
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}

			
			try                                                                                    //捕获异常
			{
				// state and state2 hold HTML markup.
				itemView.txtState.setText(Html.fromHtml(StringUtils.getStringFromMap(map, "state")));                    //	状态
				if(s1.equals("0")){
					itemView.txtState2.setText(Html.fromHtml(StringUtils.getStringFromMap(map, "state2")));
				}else{
					// Cleared for consumables so a recycled row does not keep an earlier state2.
					itemView.txtState2.setText("");
				}	
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
			}

			
			try                                                                                    //捕获异常
			{
				itemView.txtUser.setText("申请人："+StringUtils.getStringFromMap(map, "user"));                    //	申请人
				
				if(s1.equals("0")){
					// With num "3", this shows "借用数：3个". A usage period is written only for
					// ordinary items.
					itemView.txtY.setText("借用数："+StringUtils.getStringFromMap(map, "num")+"个");                    //	借用数
					itemView.txtTime.setText("使用时段："+StringUtils.getStringFromMap(map, "time"));            //	使用时段
				}else{
					itemView.txtY.setText("领用数："+StringUtils.getStringFromMap(map, "num")+"个");                    //	领用数
					itemView.txtTime.setText("");
				}
				
				
			}
			catch (Exception ex)                                                                //捕获到异常
			{
				return _ConvertView;                                                            //返回记录项布局对象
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
		public TextView txtState2;                                                                //记录视图
		public TextView txtUser;                                                                //记录视图
		public TextView txtY;                                                                //记录视图
		public TextView txtTime;                                                                //记录视图
	} 

}
