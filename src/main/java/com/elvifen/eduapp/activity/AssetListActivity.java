/*
 * Lists assets page by page so one can be picked. onCreate sets the title, the search button and
 * the pull-to-refresh list, keeps the "flg" extra as the leading request argument, and calls
 * onRefresh. loadListData posts that argument with the search text and paging values, and the
 * inherited dealListResult handles the reply. A tapped row either opens AssetResultActivity with
 * the asset id or returns the id to the caller, depending on the "index" extra.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.AssetListAdapter;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.ui.listview.RefreshListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**资产列表页*/
public class AssetListActivity extends BaseActivity {
	private Activity activity=this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.public_list2);
		super.onCreate(savedInstanceState);
		initTopView(activity);
		initSearchView(activity);
		top_title_txt.setText("选择资产");
		top_imgbtnl.setVisibility(View.VISIBLE);
		Drawable drawable1=getResources().getDrawable(R.mipmap.blue_search_btn);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawable1, null, null, null);
		args=getIntent().getStringExtra("flg");
		initListView();
		onRefresh();
	}
	@Override
	public void imgbtnLeft(View view) {
		showSearchView();
	}
	@Override
	public void initListView() {
		listview_refresh=(RefreshListView)findViewById(R.id.list_view);
		listview_refresh.setDividerHeight(0);
		baseAdapter=new AssetListAdapter(this, dataList, R.layout.asset_list_item);
		listview_refresh.setAdapter(baseAdapter);
		listview_refresh.setPullLoadEnable(true);
		listview_refresh.setPullRefreshEnable(true);
		listview_refresh.setXListViewListener(this);
		listview_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is offset by one: position 1 maps to dataList index 0.
				String ids=StringUtils.getStringFromMap(dataList.get(position-1), "assets_id");
				// When the "index" extra is true, the result screen opens and this picker
				// finishes, so Back does not return to it.
				if(getIntent().getBooleanExtra("index", false)){
					Intent intent=new Intent(AssetListActivity.this,AssetResultActivity.class);
					intent.putExtra("id",ids);
					startActivity(intent);
					finish();
				}else{
					Intent intent=getIntent();
					intent.putExtra("result", ids);
					// The launching intent is reused as the result data, so its
					// extras go back too.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		listview_refresh.setSelector(R.color.transparent);
	}
	private String args="";
	@Override
	public void loadListData() {
		try{
			if(!SystemUtils.isNetworkAvailable(activity)){
				AndroidUtil.showMessage(activity,getString(R.string.neterror));
			}else{
				HttpUtilsFinal<String> http=new HttpUtilsFinal<String>(getString(R.string.loading),activity) {

					protected void onStartRequest() {

					}

					protected void onSuccessRequest(
							ResponseInfo<String> responseInfo) {
						dealListResult(responseInfo.result);
					}

					protected void onFailRequest(HttpException error, String msg) {
						// A failed request ends the refresh animation, steps a later page back and
						// shows no message.
						stopRefresh();
						// The check keeps pageNo at 1 or above while stepping back from a later
						// page.
						if (pageNo > 1) {
							pageNo--;
						}
					}
				};
				RequestParamsFinal params=new RequestParamsFinal(activity);
				params.addQueryStringParameter(SERVICE_CODE, "22");
				params.addQueryStringParameter(METHOD, "getFixedAssetsList");
				// Commas in the search text become spaces so it stays one field; for example, flg
				// "0", text "a,b", pageNo 2 and pageNum 10 give "0,a b,2,10".
				params.addQueryStringParameter(ARGS, args
						+","+ search_value_edt.getText().toString().replace(",", " ")+","+pageNo+","+pageNum);
				// The log shows the search text before comma replacement, so it can differ from
				// what was sent.
				log("=="+args
						+","+ search_value_edt.getText().toString()+","+pageNo+","+pageNum);
				http.doPost(this, params);
			}
		}catch(Exception e){
			// An exception before the request is sent still ends the refresh animation.
			stopRefresh();
			e.printStackTrace();
		}
	}

	@Override
	public void search(View view) {
		pageNo=1;
		loadListData();
	}
	/**
	 * Maps "0" and "1" to the two asset type labels; any other value, null included, gives an
	 * empty string.
	 */
	public static String dealType(String s){
		return "0".equals(s)?"固定资产":"1".equals(s)?"低值易耗品":"";
	}
}
