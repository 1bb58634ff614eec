/*
 * Address-book hub screen: four tap handlers open the local list, the inner list and two outer
 * lists, each with a left slide transition. onCreate hides four of the layout rows when the user
 * is a student or a parent. The back key must be pressed twice within two seconds to exit the app,
 * timed with lastBackTime.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.UIHelper;

public class MainTXLActivity extends BaseActivity {
	/**
	 * Time of the last back press in milliseconds; 0 means there has been none yet.
	 */
	public long lastBackTime=0;
	/**
	 * 按返回键2次退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if(keyCode==KeyEvent.KEYCODE_BACK){
	    	//判断时间是否大于两秒钟
	    	long currentTime=System.currentTimeMillis();
	    	// Example: a first press at t=10000 shows the tip and stores 10000. A press at 11500
	    	// (a gap of 1500) exits, while a press at 12500 (a gap of 2500) shows the tip again
	    	// and restarts the window.
	    	if(lastBackTime==0||(currentTime-lastBackTime)>2000){
	    		//超出两秒,那么就提示消息,并且给上一次返回键时间设置为当前时间
	    		UIHelper.showTip(MainTXLActivity.this, "再按一次退出"+getResources().getString(R.string.app_name));
	    		lastBackTime=System.currentTimeMillis();
	    		return true;
	    	}
	    	// This path does not return early, so after AppExit the event also reaches the
	    	// superclass's key handling.
	    	AppManager.getAppManager().AppExit(this);
		}
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_txl4);
		if(isStudent||isParent){	//家长和学生隐藏部分通讯录
			((LinearLayout)this.findViewById(R.id.layout1)).setVisibility(View.GONE);
			((LinearLayout)this.findViewById(R.id.layout2)).setVisibility(View.GONE);
			((LinearLayout)this.findViewById(R.id.layout5)).setVisibility(View.GONE);
			((LinearLayout)this.findViewById(R.id.layout4)).setVisibility(View.GONE);
		}
	}
	
	public void tab1(View v){
		Intent intent=new Intent(this, com.elvifen.eduapp.activity.TongxunluLocalActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	public void tab2(View v){
		Intent intent=new Intent(this, com.elvifen.eduapp.activity.MainTXLInnerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	public void tab3(View v){
		Intent intent=new Intent(this, com.elvifen.eduapp.activity.MainOuterTXLActivity.class);
		// The type "3" and the txl3 title are the only difference from tab4, which passes "6" and
		// txl4 to the same activity.
		intent.putExtra("type", "3");
		intent.putExtra("title", getResources().getString(R.string.txl3));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	public void tab4(View v){
		Intent intent=new Intent(this, com.elvifen.eduapp.activity.MainOuterTXLActivity.class);
		intent.putExtra("type", "6");
		intent.putExtra("title", getResources().getString(R.string.txl4));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
}
