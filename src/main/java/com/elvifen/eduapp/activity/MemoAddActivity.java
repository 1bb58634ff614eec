/*
 * Lets the user write a memo with a title, content and a start and end date, or open an existing
 * one and save changes. When the intent carries a mid, onCreate switches dealType to show and
 * downMemo fetches the memo. Saving goes through tijiao, which sets dealType to update before
 * saveMemo posts the fields. Both requests share apiCallback, which uses dealType to decide
 * whether a success reply fills the form through initMemo or ends the screen with RESULT_OK. The
 * end date is checked against the start date both by the picker dialog in click and by the
 * validation hook on endtime_edt.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.JudgeDate;
import com.elvifen.eduapp.ui.TimePicker.ScreenInfo;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备忘录添加和修改
 *
 */
public class MemoAddActivity extends BaseActivity {

	private TimerEditView begintime_edt, endtime_edt;
	private EditText content_edt, title_edt;
	private Button baocun;
	public static final String TAG = "jw";
	public String memoid = "";
	public final String TYPE_ADD = "add", TYPE_SHOW = "show",
			TYPE_UPDATE = "update";
	/**
	 * dealType is read only by apiCallback; any value other than add or update makes a successful
	 * reply be treated as memo content.
	 */
	public String dealType = TYPE_ADD;
	WheelMain wheelMain;
	EditText tempEdt;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 默认的日期格式
	Calendar calendar;
	/**
	 * Listener for a date field: it opens a wheel picker seeded from the field's text and writes
	 * the picked date back on confirm.
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The clicked view must be an EditText; any other view throws, and the catch below
				// only logs it.
				tempEdt = (EditText) v;
				LayoutInflater inflater = LayoutInflater.from(MemoAddActivity.this);

				final View timepickerview = inflater.inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(MemoAddActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = tempEdt.getText().toString();
				Calendar calendar = Calendar.getInstance();
				// Text that is not a yyyy-MM-dd date leaves the calendar at the current time, so
				// the picker opens on today.
				if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, and that value is passed to the picker unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(MemoAddActivity.this)

						.setTitle("选择时间").setView(timepickerview)

						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Picking an end date is refused until the start field has a
								// value, and the field is left unchanged.
								if (tempEdt.getId() == R.id.end_time
										&& (StringUtils.isNull(begintime_edt.getText().toString()))) {
									UIHelper.showTip(MemoAddActivity.this, "请先选择开始时间!");
								} else {
									// dateCompare is given the start date and the picked date;
									// when it rejects them, a tip names the start date and the end
									// field keeps its old text.
									if (tempEdt.getId() == R.id.end_time &&
											!com.elvifen.eduapp.utils.DateFormat.dateCompare(begintime_edt.getText().toString(), wheelMain.getTime(), "yyyy-MM-dd")) {
										UIHelper.showTip(MemoAddActivity.this, "请选择" + begintime_edt.getText().toString() + "以后的时间！");
										// tempEdt is the end field here, so this writes back its
										// own current text.
										tempEdt.setText(endtime_edt.getText().toString());
										return;
									} else {
										tempEdt.setText(wheelMain.getTime());
									}
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} catch (Exception e) {
				log(this + "__" + e.toString());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.memo_add);
		initTopView(this);
		top_title_txt.setText("添加备忘录");
		baocun = (Button) findViewById(R.id.baocun);
		baocun.setText("发布");
		title_edt = (EditText) findViewById(R.id.book_name);
		content_edt = (EditText) findViewById(R.id.time);

		begintime_edt = (TimerEditView) findViewById(R.id.start_time);
		endtime_edt = (TimerEditView) findViewById(R.id.end_time);

		endtime_edt.setValidationInterface(new TimerEditView.ValidationInterface() {

			@Override
			public boolean validation(String strTime) {
				// Returns true only when a start date is set and dateCompare accepts it with the
				// given end time; each refusal shows its own tip.
				boolean ret = false;
				if (StringUtils.isNull(begintime_edt.getText().toString()))
					UIHelper.showTip(MemoAddActivity.this, "请先选择开始时间!");
				else if (!com.elvifen.eduapp.utils.DateFormat.dateCompare(begintime_edt.getText().toString(), strTime, "yyyy-MM-dd"))
					UIHelper.showTip(MemoAddActivity.this, "请选择" + begintime_edt.getText().toString() + "以后的时间！");
				else
					ret = true;
				return ret;
			}
		});


		Intent intent = getIntent();
		// mid is null when the screen is opened for a new memo, and dealType then stays add.
		memoid = intent.getStringExtra("mid");
		if (!StringUtils.isNull(memoid)) {
			title_edt.setText(intent.getStringExtra("title"));
			dealType = TYPE_SHOW;
			baocun.setText("保存");
			top_title_txt.setText("备忘录详情");
			// The title from the intent is shown at once; initMemo later replaces it with the
			// server's title.
			downMemo();
		}

	}

	public void initMemo(JSONObject jsonObject) {
		try {
			JSONObject result = jsonObject.getJSONObject("message");

			// Title and content are rendered as HTML, and the content also gets an image getter so
			// embedded images load through AsyncImageLoader.
			title_edt.setText(Html.fromHtml(result.getString("remindtitle").toString()));
			content_edt
					.setText(Html.fromHtml(result.getString("remindcontent").toString(),
							getimageGetter(new AsyncImageLoader(this), content_edt), null));
			begintime_edt.setText(StringUtils.getDate(result.getString("remindbegintime").toString()));
			endtime_edt.setText(StringUtils.getDate(result.getString("remindendtime").toString()));
			// The server's remindid replaces memoid, so the next save targets that memo.
			memoid = result.getString("remindid").toString();

		} catch (Exception e) {
			// Any exception stops filling at that point, leaving earlier fields set and later ones
			// as they were.
			Logger.d(e);

		}
	}

	private ApiCallback apiCallback = new ApiCallback() {
		@Override
		public void onSuccess(JSONModel model) {

		}

		@Override
		public void onSuccessToJson(JSONObject jsonObject) {
			// The dialog is closed before parsing, so it goes away even when the reply is
			// malformed.
			UIHelper.closeProgressDialog();
			try {

				Logger.d(jsonObject);
				String strresult = jsonObject.getString("statusCode");

				// A statusCode of "0" means success; any other code shows a failure tip without
				// changing the form.
				if ("0".equals(strresult)) {

					if (TYPE_ADD.equals(dealType)
							|| TYPE_UPDATE.equals(dealType)) {

						UIHelper.showTip(MemoAddActivity.this, "操作成功！");
						// RESULT_OK lets the caller know a memo was saved.
						setResult(Activity.RESULT_OK);
						finish();
					} else
						initMemo(jsonObject);
				} else

					UIHelper.showTip(MemoAddActivity.this, "操作失败，请稍候再试！");

			} catch (JSONException e) {
				Log.d(TAG, "====JSONException===" + e.toString());
				UIHelper.closeProgressDialog();
				UIHelper.showTip(MemoAddActivity.this, getResources().getString(R.string.data_error));

			}
		}

		@Override
		public void onFail() {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MemoAddActivity.this, getResources().getString(R.string.service_error));
		}
	};

	public void downMemo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "OaMobileBP.getRemindContent");
		params.put("remindid", memoid);

		UIHelper.showProgressDialog(this);
		ApiClient.getGeneralJson(this, params, apiCallback);
		return;

	}

	/**
	 * Fields are checked in the order title, content, then both dates, each trimmed; the first
	 * empty one stops the save with a tip.
	 */
	public void saveMemo() {
		String title = title_edt.getText().toString().trim();
		if (StringUtils.isNull(title)) {
			UIHelper.showTip(this, "请填写标题!");
			return;
		}
		String content = content_edt.getText().toString().trim();
		if (StringUtils.isNull(content)) {
			UIHelper.showTip(this, "请填写内容!");
			return;
		}
		String begintime = begintime_edt.getText().toString().trim();
		String endtime = endtime_edt.getText().toString().trim();
		if (StringUtils.isNull(begintime) || StringUtils.isNull(endtime)) {
			UIHelper.showTip(this, "请选择提醒时间!");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "OaMobileBP.saveRemindApply");
		params.put("remindtitle", title);
		// memoid is null for a new memo and the server's remindid for an opened one.
		params.put("remindid", memoid);
		// Content is sent as the plain trimmed text of the field, even though it was loaded from
		// HTML.
		params.put("remindconnet", content);
		params.put("begintime", begintime);
		params.put("endtime", endtime);

		UIHelper.showProgressDialog(this);
		ApiClient.getGeneralJson(this, params, apiCallback);
	}

	public void tijiao(View view) {
		// Setting update before saving makes apiCallback finish the screen on success instead of
		// reloading the form.
		dealType = TYPE_UPDATE;
		saveMemo();
	}
}
