/*
 * Looks up the current state of one asset, given by the "id" extra, and lists its base fields.
 * getInfo posts queryFixedAssetsStatus. On success it shows the server's typeInfo HTML in txt1 and
 * adds rows for the base fields, a category row and a derived status row. On failure it shows the
 * server message and hides the btn button. sure opens AssetInfoActivity for the same id and closes
 * this screen.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class AssetResultActivity extends BaseActivity {

	@ViewInject(R.id.txt1)
	private TextView txt1;// 状态查询结果
	@ViewInject(R.id.layout_base)
	private LinearLayout layoutBase;
	/**
	 * Reference to this screen, passed to initTopView.
	 */
	private Activity activity = this;
	private LayoutInflater inflater = null;
	private View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.asset_result);
		super.onCreate(savedInstanceState);
		initTopView(activity);
		top_title_txt.setText("状态查询结果");
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getInfo();
	}

	@Override
	public void sure(View view) {
		Intent intent = new Intent(AssetResultActivity.this,
				AssetInfoActivity.class);
		intent.putExtra("id", getIntent().getStringExtra("id"));
		startActivity(intent);
		// Finishing here means going back from the opened screen skips this result.
		finish();
	}

	public void getInfo() {
		try {
			if (!SystemUtils.isNetworkAvailable(this)) {
				AndroidUtil.showMessage(this, getString(R.string.neterror));
			} else {
				HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(
						getString(R.string.geting), this) {

					@Override
					protected void onSuccessRequest(
							ResponseInfo<String> responseInfo) {
						try {
							CaseJSONObject ycp = new CaseJSONObject(
									responseInfo.result);
							if (ycp.isSuccess()) {
								// The raw response is parsed again so that the "msg" object and
								// its nested baseInfo can be read directly.
								JSONObject jsonObjectMsg = new JSONObject(
										responseInfo.result)
										.getJSONObject("msg");
								// Every occurrence of the text "null" is removed before the HTML
								// is rendered. For example, "null<br>" becomes "<br>".
								txt1.setText(Html.fromHtml(StringUtils.getString(jsonObjectMsg, "typeInfo").replaceAll("null", "")));
								JSONObject jsonObject = jsonObjectMsg
										.getJSONObject("baseInfo");
								addView(jsonObject, "编号：", "code", "");
								addView(jsonObject, "名称：", "name", "");
								// The category row is built inline because its value goes through
								// AssetManagerListActivity.dealType instead of being shown raw.
								view = inflater.inflate(
										R.layout.asset_info_commenitem, null);
								((TextView) view.findViewById(R.id.name))
										.setText("大类：");
								((TextView) view.findViewById(R.id.value))
										.setText(AssetManagerListActivity
												.dealType(StringUtils.getString(
														jsonObject, "big_type")));
								layoutBase.addView(view);
								addView(jsonObject, "分类：", "type", "");
								addView(jsonObject, "存放：", "addr", "");
								addView(jsonObject, "价值：", "price", "");
								String status = "";
								String scrap = StringUtils.getString(jsonObject,
										"scrap");
								String is_out = StringUtils.getString(
										jsonObject, "is_out");
								// Precedence: scrap "1" wins, then is_out "0" means idle. Any
								// other is_out counts as out, lent when big_type is "0" and
								// received otherwise. For example, scrap "0", is_out "1" and
								// big_type "0" give 已借出.
								if ("1".equals(scrap)) {
									status = "报废";
								} else if ("0".equals(is_out)) {
									status = "闲置";
								} else {
									if ("0".equals(StringUtils.getString(
											jsonObject, "big_type"))) {
										status = "已借出";
									} else {
										status = "已领用";
									}
								}
								view = inflater.inflate(
										R.layout.asset_info_commenitem, null);
								((TextView) view.findViewById(R.id.name))
										.setText("当前状态：");
								((TextView) view.findViewById(R.id.value))
										.setText(status);
								layoutBase.addView(view);
							} else {
								// On failure the message replaces the result text and the btn
								// button is hidden.
								txt1.setText(ycp.getMsg());
								((Button) findViewById(R.id.btn))
										.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onFailRequest(HttpException error, String msg) {
					}

					@Override
					protected void onStartRequest() {
					}
				};
				RequestParamsFinal params = new RequestParamsFinal(this);
				params.addQueryStringParameter(SERVICE_CODE, "22");
				params.addQueryStringParameter(METHOD, "queryFixedAssetsStatus");
				params.addQueryStringParameter(ARGS,
						getIntent().getStringExtra("id"));
				http.doPost(this, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the row builder in AssetOutInfoActivity: a non-empty dataFlg is a date pattern
	 * and an exception skips only that row. Every call here passes "", so values are shown raw.
	 */
	private void addView(JSONObject jsonObject, String name, String keyName,
			String dataFlg) {
		try {
			view = inflater.inflate(R.layout.asset_info_commenitem, null);
			((TextView) view.findViewById(R.id.name)).setText(name);
			if (!StringUtils.isNull(dataFlg)) {
				((TextView) view.findViewById(R.id.value)).setText(DateUtils
						.getDate(StringUtils.getString(jsonObject, keyName),
								dataFlg));
			} else {
				((TextView) view.findViewById(R.id.value)).setText(StringUtils
						.getString(jsonObject, keyName));
			}
			layoutBase.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
