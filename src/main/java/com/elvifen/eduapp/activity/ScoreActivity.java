/*
 * Shows exam scores as a table, with an exam picker and, for parents, a row of child buttons.
 * onCreate reads the user type from shared preferences and hides the child picker for students,
 * then calls downData. downData posts a request and routes each inner array of the reply's "msg"
 * to initSpinner, addChild or addRow. Choosing an exam sets times, and tapping a child sets
 * childUserId; both call downData again with the new values.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能本页为成绩展示页 包含成绩和学生信息
 */
public class ScoreActivity extends BaseActivity {

	public static final String TAG = "jw";
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	LayoutInflater inflater = null;
	private LinearLayout layout_child;
	private TableLayout table_score;
	// 当前用户信息
	private SharedPreferences sharedPreferences;
	/**
	 * Exam id sent as the request args; "0" until an exam is chosen in the spinner.
	 */
	private String times = "0";
	private String userId = "";
	/**
	 * Selected child's user_id; "0" means none chosen yet, which changeNameColor ignores and which
	 * is still sent in the parent query.
	 */
	private String childUserId = "0";
	private Spinner sp_score;
	/**
	 * Exam ids in the same order as the spinner items; while null, the first array of each reply
	 * is read as the exam list.
	 */
	private String[] scoreTimes = null;
	private boolean isStu = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		initTopView(this);
		sp_score = getSpinnerByid(R.id.sp_score);
		// 标题
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		table_score = (TableLayout) findViewById(R.id.table_score);
		layout_child = (LinearLayout) findViewById(R.id.layout_child);
		lineColor = getResources().getColor(R.color.blue);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Activity.MODE_PRIVATE);
		// 当前用户id
		userId = sharedPreferences.getString("", "");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((LinearLayout) findViewById(R.id.activity_main_layout))
				.setBackgroundColor(Color.parseColor(getIntent().getExtras()
						.getString("bgcolor")));
		// 如果当前人员为学生
		Logger.d(sharedPreferences.getString("USER_TYPE", "2"));
		// A missing USER_TYPE defaults to "2", so such users are treated as students and the child
		// picker views are hidden.
		if ("2".equals(sharedPreferences.getString("USER_TYPE", "2"))) {
			isStu = true;
			((LinearLayout) findViewById(R.id.pl)).setVisibility(View.GONE);
			((HorizontalScrollView) findViewById(R.id.ps))
					.setVisibility(View.GONE);
		} else {
			// 如果当前为家长
			isStu = false;
		}
		// The first load runs with times "0", and for parents also with childUserId "0".
		downData();
		sp_score.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				try {
					// pos matches scoreTimes because both arrays are filled in the same loop; if
					// scoreTimes is still null, the exception is caught here.
					times = scoreTimes[pos];
					downData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 数据下载
	 */
	public void downData() {
		// Without a network only a tip is shown; no request is made and the table keeps its
		// contents.
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			// 当前用户信息
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("userId", userId);
			params1.put("serviceCode", "04");
			// Students send just the exam id, while parents send "childId,examId", e.g. "0,0" on a
			// parent's first load.
			if (isStu) {
				params1.put("method", "queryScore");
				params1.put("args", times);
			} else {
				params1.put("method", "queryScoreByParent");
				params1.put("args", childUserId + "," + times);
			}

			Logger.d(params1);
			ApiClient.getGeneralJson(this, false, params1, new ApiCallback() {
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						if ("200".equals(jsonobject
								.getString("statusCode"))) {
							JSONArray array = jsonobject.getJSONArray("msg");
							// An empty msg shows a tip and leaves the previous table in place.
							if (array.length() == 0) {
								UIHelper.showTip(ScoreActivity.this,
										getResources().getString(
												R.string.searcherror));
							} else {
								// The table is cleared only when new data arrived, so rows from
								// the previous exam or child are replaced, not appended.
								table_score.removeAllViews();
								for (int i = 0; i < array.length(); i++) {
									JSONArray childrenArr = array
											.getJSONArray(i);
									// Example parent first load with four arrays: 0 fills the
									// spinner, 1 and 3 become rows, 2 lists children; on later
									// loads index 0 goes to addRow, since scoreTimes is set.
									if (i == 0 && scoreTimes == null) {
										initSpinner(childrenArr);
									} else if (!isStu && i == 2) {
										addChild(childrenArr);
										// addChild colours the first button black, so the current
										// selection is reapplied; while childUserId is "0" this
										// changes nothing.
										changeNameColor(childUserId);
									} else {
										Logger.d("itemArray=" + childrenArr);
										addRow(childrenArr, i);
									}
								}
							}
						} else {
							UIHelper.showTip(ScoreActivity.this,
									jsonobject.getString("err"));
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(ScoreActivity.this, getResources()
								.getString(R.string.data_error));
					} finally {
						// The dialog is closed whether parsing succeeds or throws a JSONException.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel response) {
				}
				@Override
				public void onFail() {
					// onFail closes the dialog itself, since the finally block above only covers
					// the JSON callback.
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ScoreActivity.this, getResources()
							.getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	TextView childItemBtn = null;

	/**
	 * 添加家长选择子女
	 * 
	 * @param array
	 */
	private void addChild(JSONArray array) {
		if (array != null) {
			try {
				layout_child.removeAllViews();
				for (int j = 0; j < array.length(); j++) {
					// Each entry needs "name" and "user_id"; a missing key throws, and the catch
					// stops adding the remaining buttons.
					JSONObject item = array.getJSONObject(j);
					childItemBtn = (Button) inflater.inflate(
							R.layout.score_child_item, null);
					// The last button has its compound drawable removed, so the icon appears only
					// between names.
					if (j == array.length() - 1) {
						// 最后一项不显示图标
						childItemBtn.setCompoundDrawables(null, null, null,
								null);
					}
					childItemBtn.setText(item.getString("name") + "   ");
					// The tag carries the user_id that the click handler and changeNameColor read
					// back.
					childItemBtn.setTag(item.getString("user_id"));
					// Before any tap, the first child is shown as selected.
					if (j == 0) {
						childItemBtn.setTextColor(getResources().getColor(
								R.color.black));
					} else {
						childItemBtn.setTextColor(getResources().getColor(
								R.color.txt_black2));
					}

					childItemBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap stores the tapped child's id, recolours the buttons and
							// reloads scores for that child with the current exam.
							childUserId = ((Button) v).getTag().toString();
							changeNameColor(childUserId);
							downData();
						}
					});
					layout_child.addView(childItemBtn);
					childItemBtn = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 选中改变颜色
	 * 
	 * @param user_id
	 */
	private void changeNameColor(String user_id) {
		try {
			// With "0" the colours set by addChild are kept.
			if (!"0".equals(user_id)) {
				for (int j = 0; j < layout_child.getChildCount(); j++) {
					Button item = (Button) layout_child.getChildAt(j);
					if (user_id.equals(item.getTag().toString())) {
						item.setTextColor(getResources().getColor(R.color.black));
					} else {
						item.setTextColor(getResources().getColor(
								R.color.txt_black2));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TableRow tableRow = null;
	TextView scoreItemTxt = null;
	int lineColor = 0;

	/**
	 * 添加tablerow
	 */
	@SuppressLint("NewApi")
	private void addRow(JSONArray rowArray, int childPosition) {
		if (rowArray == null) {
			tableRow = null;
		} else {
			try {
				// One shared layout object makes a cell span two columns; it is only applied to
				// header cells.
				TableRow.LayoutParams lp = new TableRow.LayoutParams();
				lp.span = 2;

				for (int i = 0; i < rowArray.length(); i++) {
					tableRow = new TableRow(this);
					// Each element of rowArray is one table row, and its elements are the cells.
					JSONArray itemArray = rowArray.getJSONArray(i);
					for (int j = 0; j < itemArray.length(); j++) {
						String txt = itemArray.getString(j);
						// A JSON null comes back from getString as the text "null", and two
						// non-breaking spaces replace it so the cell still has content.
						if ("null".equals(txt)) {
							txt = "&nbsp;&nbsp;";
						}

						scoreItemTxt = (TextView) inflater.inflate(
								R.layout.score_item, null);
						// Only in the header row (i == 0) do columns 4 and 6 span two columns.
						if (i == 0 && (j == 4 || j == 6)) {
							scoreItemTxt.setLayoutParams(lp);
						}
						scoreItemTxt.setText(Html.fromHtml(txt));
						// The first cell of the last two rows is bold; with six rows, rows 4 and
						// 5.
						if (i == rowArray.length() - 1
								|| i == rowArray.length() - 2) {
							if (j == 0) {
								scoreItemTxt.getPaint().setFakeBoldText(true);
							}
						}
						tableRow.addView(scoreItemTxt);
						scoreItemTxt = null;
					}

					table_score.addView(tableRow);
					tableRow = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				tableRow = null;
			}
		}
	}

	/**
	 * 初始化考试名称
	 * 
	 * @param array
	 */
	public void initSpinner(JSONArray array) {
		try {
			// A null or empty list leaves scoreTimes null, so the next reply's first array is
			// again read as the exam list.
			if (array != null && array.length() != 0) {
				String[] items = new String[array.length()];
				scoreTimes = new String[array.length()];
				for (int i = 0; i < items.length; i++) {
					JSONObject item = array.getJSONObject(i);
					items[i] = item.getString("exam_name");
					scoreTimes[i] = item.getString("exam_id");
				}
				// 建立数据源
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				// 设置下拉列表的风格
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到spinner中
				sp_score.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(e);
		}
	}
}
