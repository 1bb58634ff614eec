/*
 * Runs an attendance screen where the user signs in and out against time windows set by the
 * server. onCreate starts the location client, installs a handler and calls init, which fetches
 * the settings and the server time. Each settings reply rebuilds the rows through initState and
 * addItem1 and restarts this activity as a Runnable clock thread. The clock thread advances the
 * shared server time each second and posts it to the handler, which redraws the clock and rebuilds
 * the rows. A row button calls submit, which posts the current address and a remark and then calls
 * init again.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.KeyboardListenLinearLayout;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *考勤
 */
@SuppressLint("WrongViewCast")
public class SignInActivity extends BaseActivity implements Runnable{
	public static final String TAG = "SIGNIN";
	/**
	 * Divided by five in run, this gives the 1000 ms clock tick.
	 */
	private static final int UPDATE_TIME = 5000;

	private int LOCATION_COUTNS = 0;
	private String mMapKey = "";
	/**
	 * straddress is the address text that the location listener fills in and the handlers copy to
	 * the screen.
	 */
	private String GPSaddress, NETaddress, straddress = "", flag = "",
			week = "";
	/**
	 * This is the last settings reply; initState reads statusCode, err and the msg object from it
	 * on every rebuild.
	 */
	private JSONObject jsonObjectLocal;
	private TextView address, now_time;
	/**
	 * This is the current clock thread; run stops as soon as this field points to a different
	 * thread.
	 */
	private Thread thread = null;
	private boolean quitFlg;
	private SharedPreferences sharedPreferences;

	/**
	 * Rows are rebuilt only while canInit and canInit2 are true and stateError is false. The first
	 * flag tracks the keyboard, the second tracks focus in a remark field, and the third is set
	 * when a reply is not usable. Rebuilding removes all rows, so it would wipe a remark the user
	 * is typing.
	 */
	private boolean canInit = true;
	private boolean canInit2 = true;
	private boolean stateError;

	private KeyboardListenLinearLayout keyboardListenLinearLayout = null;
	/**
	 * This handler only reacts to address refreshes (arg1 == 1). onCreate swaps it out before the
	 * clock starts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1 && address != null) {
				address.setText(straddress);
			}
		}
	};

	private RotateAnimation mFlipAnimation;

	private LayoutInflater inflater = null;
	private LinearLayout itemLayout = null;

	/**
	 * Except for currentServiceTime, these are HH:mm values parsed from the settings, or the
	 * server time cut to HH:mm, so the comparisons ignore the date.
	 */
	private Date currentServiceTime, currentServiceTimeHM, amOutTime,
			amOutBeginTime, amOutEndTime, amInTime, amInBeginTime, amInEndTime,
			pmOutTime, pmOutBeginTime, pmOutEndTime, pmInTime, pmInBeginTime,
			pmInEndTime;

	/**
	 * Tags that were never set come back as null, and null + "" gives "null", which parseBoolean
	 * reads as false. So a sign-in row with no lateness check is submitted as not exceptional.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			submit(v, Boolean.parseBoolean(btn.getTag(R.id.tag_first) + ""),
					Boolean.parseBoolean(btn.getTag(R.id.tag_three) + ""));
		}
	};

	/**
	 * For apmFlg, 1 means separate morning and afternoon windows and 0 means one window for the
	 * whole day.
	 */
	private int apmFlg, currenthour;

	// 附加描述
	private String tipIn = "*在该时间后到签到结束前签到则表示迟到";
	private String tipIns = "*在这个时间段签到有效,其他时间属于缺勤";
	private String tipOut = "*在该时间之前签退则表示早退";
	private String tipOuts = "*在这个时间段签退才有效";

	private boolean isAM = true;
	private String pmSignIn = "", issigned;
	String szImei;// 手机设备号（必须办理SIM卡）
	/**
	 * needQuit == 1 adds sign-out rows, and quitstatus == 1 marks a sign-out as already done.
	 */
	private int needQuit, quitstatus, signinstatus;

	public LocationClient mLocationClient = null;
	String hm = "HH:mm";

	/**
	 * run forces sdf to GMT+8 for the clock text. sdfhm cuts the server time down to hours and
	 * minutes in initState.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
	private SimpleDateFormat sdfhm = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		address = (TextView) findViewById(R.id.address);
		
		// The client has to exist before initLocation sets its options and registers the listener.
		mLocationClient = new LocationClient(this);
		
		// 初始化定位参数
		initLocation();
		// 选择已有的定位地址
		if (!StringUtils.isNull(GPSaddress)) {
			straddress = GPSaddress;
		} else if (!StringUtils.isNull(NETaddress)) {
			straddress = NETaddress;
		} else {
			straddress = "";
		}

		initTopView(this);
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// This device id is sent as the third comma-separated field of every sign-in request.
		szImei = TelephonyMgr.getDeviceId();
		// The launching Intent must carry extras with title and bgcolor; a missing extras bundle
		// throws here.
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		top_imgbtnr.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(
				R.mipmap.blue_detail_btn);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable, null, null, null);// 设置左图标

		sharedPreferences = this.getSharedPreferences(
				"ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

		now_time = (TextView) findViewById(R.id.now_time);
		keyboardListenLinearLayout = (KeyboardListenLinearLayout) findViewById(R.id.activity_main_layout);

		// While the keyboard is up, the per-second rebuild is paused so that it does not remove
		// the field being edited.
		keyboardListenLinearLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenLinearLayout.IOnKeyboardStateChangedListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case KeyboardListenLinearLayout.KEYBOARD_STATE_SHOW:// 键盘弹出
							canInit = false;
							break;
						case KeyboardListenLinearLayout.KEYBOARD_STATE_HIDE:// 键盘收起
							canInit = true;
							break;
						}
					}
				});

		// This handler replaces the one set up at the field before any clock tick is sent. what ==
		// 1 means an address refresh from the location thread; any other what is a clock tick
		// carrying the formatted time as a String. Every message, of either kind, also rebuilds
		// the attendance rows through initState, roughly once a second, unless the keyboard is up,
		// a remark field has focus or the last settings reply was not usable.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					address.setText(straddress);
				} else {
					now_time.setText((String) msg.obj);
				}

				// An address refresh can come before the settings (and the server time) have arrived.
				if (canInit && canInit2 && !stateError && currentServiceTime != null) {
					initState();
				}
			}
		};

		// The clock thread is only started once this request succeeds, so the time and the rows
		// stay empty until the reply arrives.
		init();
		keyboardListenLinearLayout.setBackgroundColor(Color
				.parseColor(getIntent().getExtras().getString("bgcolor")));

		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		mFlipAnimation.setInterpolator(new LinearInterpolator());
		// 设置动画持续时间
		mFlipAnimation.setDuration(100);
		// 保持动画的位置
		mFlipAnimation.setFillAfter(true);

		this.getLocation(null);
	}

	/**
	 * Gives back the SSID that WifiManager reports for the current connection.
	 */
	private String getConnectWifiSsid() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	public static String intToIp(int ipInt) {
		return new StringBuilder().append(((ipInt >> 24) & 0xff)).append('.')
				.append((ipInt >> 16) & 0xff).append('.')
				.append((ipInt >> 8) & 0xff).append('.').append((ipInt & 0xff))
				.toString();
	}

	/**
	 * ampFlg chooses morning or afternoon, and inOutFlg chooses sign-in or sign-out. currentTime
	 * is the scheduled HH:mm, not the clock. A row is always added, but its button gets a listener
	 * and tags only inside the window, and only if the sign-in is not already recorded.
	 */
	private void addItem1(boolean ampFlg, boolean inOutFlg, Date currentTime,
			Date beginTime, Date endTime) {

		try {
			View view = inflater.inflate(R.layout.signin_item, null);
			((TextView) view.findViewById(R.id.txt1)).setText(new StringBuilder(
					ampFlg ? "上午" : "下午").append(inOutFlg ? "上班" : "下班")
					.toString());
			((TextView) view.findViewById(R.id.txt2)).setText(DateUtils
					.dateToStr(currentTime, hm));

			// 按时段设置图标
			if (ampFlg && inOutFlg) {
				((ImageView) view.findViewById(R.id.img1))
						.setBackgroundResource(R.drawable.sign_1); // am 上班
			} else if ((ampFlg && !inOutFlg) || (!ampFlg && inOutFlg)) {
				((ImageView) view.findViewById(R.id.img1))
						.setBackgroundResource(R.drawable.sign_2);// am 下班、pm
																	// 上班
			} else if (!ampFlg && !inOutFlg) {
				((ImageView) view.findViewById(R.id.img1))
						.setBackgroundResource(R.drawable.sign_3);// pm 下班
			}

			Button btn = (Button) view.findViewById(R.id.btn1);
			btn.setText(inOutFlg ? "签到" : "签退");

			// Both window bounds are checked against the server's HH:mm with the same helper.
			// Outside the window the button keeps no listener, so clicking it does nothing.
			if (StringUtils.dateCompareDate(beginTime, currentServiceTimeHM, hm)
					&& !StringUtils.dateCompareDate(endTime, currentServiceTimeHM, hm)) {
				// 在考勤时间段内
				if (ampFlg && inOutFlg) {// 上午上班
					((ImageView) view.findViewById(R.id.img1))
							.setBackgroundResource(R.drawable.sign_1ed);
				} else if ((ampFlg && !inOutFlg) || (!ampFlg && inOutFlg)) {// 上午下班
																			// ,下午上班
					((ImageView) view.findViewById(R.id.img1))
							.setBackgroundResource(R.drawable.sign_2ed);
					// This only changes the label; the sign-out row still goes through the
					// listener setup below.
					if (needQuit == 1
							&& quitstatus == 1
							&& (ampFlg && !inOutFlg)) {// 上午下班已签退
						btn.setText("已签退");
					}
				} else if (!ampFlg && !inOutFlg) {// 下午下班
					((ImageView) view.findViewById(R.id.img1))
							.setBackgroundResource(R.drawable.sign_3ed);
					if (needQuit == 1
							&& quitstatus == 1
							&& (!ampFlg && !inOutFlg)) {// 下午下班已签退
						btn.setText("已签退");
					}
				}

				boolean isException;

				// 已签到
				if (inOutFlg && "1".equals(issigned)) {
					btn.setText("已签到");
				} else {
					btn.setBackgroundResource(R.drawable.box_blue_round);
					// btnOnClickListener reads tag_first and tag_three back and passes them to
					// submit.
					btn.setTag(R.id.tag_first, inOutFlg);
					btn.setTag(R.id.tag_second, currentTime);
					btn.setOnClickListener(btnOnClickListener);
					EditText edt = (EditText) view.findViewById(R.id.edt1);
					if (inOutFlg) {
						// 上班
						isException = StringUtils.dateCompareDate(currentTime,
								currentServiceTimeHM, hm); // 迟到
						if (isException) {
							edt.setHint("备注：迟到原因，可不填");
							edt.setVisibility(View.VISIBLE);
							edt.setFocusable(true);
							// Focus turns canInit2 off, so the per-second rebuild cannot throw
							// away the remark while it is being typed.
							edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {
									canInit2 = !hasFocus;
								}
							});
							edt.setFocusableInTouchMode(true);
							btn.setText("签到");
						}
					} else {
						// 下班
						// 早于下班时间签退则为早退,需填写备注
						isException = StringUtils.dateCompareDate(
								currentServiceTimeHM,
								DateFormat.addMinute(currentTime, -1), hm);
						if (isException) {
							// submit refuses this case until the remark is filled in.
							edt.setHint("备注：请务必填写早退原因");
							edt.setFocusable(true);
							edt.setFocusableInTouchMode(true);
							btn.setText("签退");
							edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {
									canInit2 = !hasFocus;
								}
							});
							edt.setVisibility(View.VISIBLE);
						}
					}
					btn.setTag(R.id.tag_three, isException);

				}

			} else {
				log("不在考勤时间段");
			}
			itemLayout.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initState() {
		try {
			
			try {
				// Formatting and then parsing with "HH:mm" removes the date and the seconds. For
				// example, 09:05:42 on any day becomes 09:05 on the epoch day, which matches the
				// settings times.
				currentServiceTimeHM = sdfhm.parse(sdfhm
						.format(currentServiceTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Any other status sets stateError, and the handler stops rebuilding until the next
			// reply from init clears it.
			if ("200".equals(StringUtils.getString(jsonObjectLocal, "statusCode"))) {

				inflater = LayoutInflater.from(this);
				itemLayout = (LinearLayout) findViewById(R.id.layout1);

				// A missing msg object or a missing int or boolean key throws JSONException, which
				// also sets stateError.
				JSONObject jsondata = jsonObjectLocal.getJSONObject("msg");
			
				flag = StringUtils.getString(jsondata, "flag");					    //考勤状态 1：上班 2：下班
				issigned = StringUtils.getString(jsondata, "issigned");				//是否已签到
				apmFlg = jsondata.getInt("signInFlg");								//1：上下午、0：全天
				currenthour = currentServiceTime.getHours();				 
				quitFlg = jsondata.getBoolean("flag_quit");							//是否签退
				needQuit = jsondata.getInt("i1");									//1：需要
				quitstatus = jsondata.getInt("quitstatus");							//签退请求  0：未签退、1：已签退 、-1：不签退
				signinstatus = jsondata.getInt("signinstatus");						//签到请求  1：未签到、2：已签到
				
				// Clearing the rows first stops each rebuild from adding the rows a second time.
				if (itemLayout.getChildCount() > 0) {// 清除行
					itemLayout.removeAllViews();
				}

				amInTime = DateUtils.strToDate(StringUtils.getString(jsondata, "beginTime"), hm); //am_in  上午上班

				amInBeginTime = DateUtils.strToDate(StringUtils.getString(jsondata, "beginTime1"), hm);  //上午上班签到开始时间

				amInEndTime = DateUtils.strToDate(StringUtils.getString(jsondata,"beginTime2"), hm);   //am_in 上午上班签到结束时间

				// The morning sign-in row is added whatever the flags say.
				addItem1(true, true, amInTime, amInBeginTime, amInEndTime);

				if (needQuit == 1) {// 需要签退
					amOutTime = DateUtils.strToDate(StringUtils.getString(jsondata, "endTime"), hm);  //am_out   上午下班

					amOutBeginTime = DateUtils.strToDate(StringUtils.getString(jsondata, "endTime1"), hm); //上午下班签退开始时间
					amOutEndTime = DateUtils.strToDate(StringUtils.getString(jsondata,"endTime2"), hm);  //am_out 上午下班签退 结束时间


					// With apmFlg 0, the one sign-out uses the endTime fields but is labelled and
					// drawn as the afternoon sign-out. For example, apmFlg 0 with needQuit 1 gives
					// two rows.
					if (apmFlg == 1) {
						addItem1(true, false, amOutTime, amOutBeginTime, amOutEndTime);
					} else {
						addItem1(false, false, amOutTime, amOutBeginTime, amOutEndTime);
					}
				}

				// With apmFlg 1, needQuit 1 and i2 "0", there are four rows: morning in, morning
				// out, afternoon in and afternoon out.
				if (apmFlg == 1) {// 上下午
					pmSignIn = StringUtils.getString(jsondata, "i2");
					if ("0".equals(pmSignIn)) {// 下午需要签到
						pmInTime = DateUtils.strToDate(StringUtils.getString(jsondata, "pmBeginTime"), hm);//pm_in   下午上班时间

						pmInBeginTime = DateUtils.strToDate(StringUtils.getString(jsondata, "pmBeginTime1"), hm);//pm_in  下午上班 签到开始时间

						pmInEndTime = DateUtils.strToDate(StringUtils.getString(jsondata,"pmBeginTime2"), hm);//pmi_in 下午上班 签到结束时间

						addItem1(false, true, pmInTime, pmInBeginTime, pmInEndTime);// 下午上班
					}

					if (needQuit == 1) {// 下午需要签签退
						pmOutTime = DateUtils.strToDate(StringUtils.getString(jsondata, "pmEndTime"), hm); //pm_out   下午下班时间

						pmOutBeginTime = DateUtils.strToDate(StringUtils.getString(jsondata, "pmEndTime1"), hm);//pm_out  下午下班签退开时间

						pmOutEndTime = DateUtils.strToDate(StringUtils.getString(jsondata,"pmEndTime2"), hm); //pmi_out 下午下班签退结束时间


						addItem1(false, false, pmOutTime, pmOutBeginTime, pmOutEndTime);// 下午下班
					}
				}
			} else {
				stateError = true;
				UIHelper.showTip(this,
						StringUtils.getString(jsonObjectLocal, "err"));
			}

		} catch (JSONException e) {
			stateError = true;
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		} finally {
			// This closes the dialog that init opened, and it runs on every rebuild, including the
			// per-second ones.
			UIHelper.closeProgressDialog();
		}
	}

	public void init() {
		// With no network, only a tip is shown; no dialog is opened and no request is sent.
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0312");
			params.put("method", "getSignInSet");
			params.put("args", "1");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Logger.json(jsonobject.toString());
					jsonObjectLocal = jsonobject;
					try {
						synchronized (SignInActivity.this) {
							// sys_time is taken as epoch milliseconds. The lock is the same one
							// run holds while it advances this value.
							currentServiceTime = new Date(jsonObjectLocal.getLong("sys_time"));
							stateError = false;
							initState();
							// week is worked out only here, so the clock suffix changes when a new
							// reply arrives.
							week = StringUtils.getWeekOfDate2(currentServiceTime);
							// Interrupting the old thread and replacing the field makes the old
							// thread stop, either through InterruptedException or through its
							// identity check.
							if (thread != null) {
								thread.interrupt();
							}
							thread = new Thread(SignInActivity.this);
							thread.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.closeProgressDialog();
						UIHelper.showTip(SignInActivity.this, getResources()
								.getString(R.string.data_error));
					}
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(SignInActivity.this, getResources()
							.getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}

	}

	public void submit(View v, final boolean inOutFlg, final boolean isException) {
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				// The address is taken from the TextView, which holds what the user currently
				// sees.
				straddress = address.getText().toString();
				if (StringUtils.isNull(straddress)) {
					UIHelper.showTip(this, "正在获取位置信息,请稍后！");
				} else {
					// The row's remark field is found two parents above the button. Commas become
					// full-width commas because the args are joined with ",". For example, "bus,
					// late" is sent as "bus， late".
					final String reason = ((EditText) ((LinearLayout) v
							.getParent().getParent())
							.findViewById(R.id.edt1)).getText().toString().replace(",", "，");

					// A remark is only required for an early sign-out; a late sign-in may go
					// without one.
					if (!inOutFlg && isException && StringUtils.isNull(reason)) {
						// 异常签退
						UIHelper.showTip(this, "请务必填写早退原因！");
					} else {
						UIHelper.showProgressDialog(this);
						// 微服务代码,方法，参数
						Map<String, String> params = new HashMap<String, String>();
						params.put("servicecode", "0312");
						params.put("method", inOutFlg ? "addSignIn" : "quit");
						if (inOutFlg) {
							params.put("args", straddress + "," + reason + ","
									+ szImei);

						} else {
							params.put("args", straddress + "," + reason);
						}
						ApiClient.getGeneralJson(this, false, params,
								new ApiCallback() {
									@Override
									public void onSuccess(JSONModel jsonModel) {
									}

									@Override
									public void onSuccessToJson(
											JSONObject jsonobject) {
										Logger.d(TAG, "jsonobject===="
												+ jsonobject);
										try {
											String msg = jsonobject
													.getString("msg");
											// The server msg is shown only when
											// StringUtils.isChinese accepts it. Then init reloads
											// the settings, which rebuilds the rows and restarts
											// the clock.
											if (StringUtils.isChinese(msg)) {
												UIHelper.showTip(
														SignInActivity.this,
														msg);
											}
											init();
										} catch (JSONException e) {
											// 正常签到
											if (inOutFlg) {
												// 重新签到
												Map<String, String> params = new HashMap<String, String>();
												params.put("servicecode",
														"0312");
												params.put("method",
														"addSignIn");
												params.put("args", straddress
														+ "," + reason + "," + szImei);
												ApiClient
														.getGeneralJson(
																SignInActivity.this,
																false, params,
																new ApiCallback() {
																	@Override
																	public void onSuccess(
																			JSONModel jsonModel) {
																	}

																	@Override
																	public void onSuccessToJson(
																			JSONObject jsonobject) {
																		Logger.d(
																				TAG,
																				"jsonobject===="
																						+ jsonobject);
																		try {
																			String msg = jsonobject
																					.getString("msg");
																			if (StringUtils
																					.isChinese(msg)) {
																				UIHelper.showTip(
																						SignInActivity.this,
																						msg);
																			}
																			init();
																		} catch (JSONException e) {
																			UIHelper.showTip(
																					SignInActivity.this,
																					getResources()
																							.getString(
																									R.string.data_error));
																		} finally {
																			UIHelper.closeProgressDialog();
																		}
																	}

																	@Override
																	public void onFail() {
																		UIHelper.closeProgressDialog();
																		UIHelper.showTip(
																				SignInActivity.this,
																				getResources()
																						.getString(
																								R.string.service_error));
																	}
																});
											} else {
												UIHelper.showTip(
														SignInActivity.this,
														getResources()
																.getString(
																		R.string.data_error));
											}
										} finally {
											UIHelper.closeProgressDialog();
										}
									}

									@Override
									public void onFail() {
										UIHelper.closeProgressDialog();
										UIHelper.showTip(SignInActivity.this,
												getResources()
														.getString(
																R.string.service_error));
									}
								});
					}
				}
			} else {
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			// The loop ends through InterruptedException, raised by interrupt() in init or
			// onDestroy, or once init has replaced this thread.
			while (true) {
				Date now;
				synchronized (this) {
					// Holding the lock keeps init's replacement of the time and the thread from
					// overlapping this step.
					if (thread != Thread.currentThread()) {
						break;
					}
					// The new time is copied to a local so the formatting can run outside the
					// lock.
					now = currentServiceTime = DateFormat.addSecond(currentServiceTime);
				}
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				// what 100 sends this to the handler's clock branch. The obj is "MM-dd HH:mm:ss"
				// plus three spaces and the week text.
				handler.sendMessage(handler.obtainMessage(100, sdf
						.format(now) + "   " + week));
				Thread.sleep(1 * UPDATE_TIME / 5);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void imgbtnRight(View view) {
		// Before the settings arrive, apmFlg and needQuit are 0 and pmSignIn is "", so all three
		// flags are sent as false.
		Intent detail = new Intent(this, SignInListActivity.class);
		detail.putExtra("title", getIntent().getExtras().getString("title"));
		detail.putExtra("apmFlg", apmFlg == 1);
		detail.putExtra("needQuit", needQuit == 1);
		detail.putExtra("pmSignIn", "0".equals(pmSignIn));
		detail.putExtra("bgcolor", getIntent().getExtras().getString("bgcolor"));
		startActivity(detail);
	}

	@Override
	protected void onDestroy() {
		try {
			// Interrupting the clock thread ends its loop. The finally block still calls super if
			// stopping the location client throws.
			if (thread != null) {
				thread.interrupt();
			}
			mLocationClient.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void getLocation(View v){
	}

	/**
	 * 百度设置
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅使用设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		// The timeout is 10000 ms. The address and the location description are switched on
		// because straddress comes from getLocationDescribe.
		option.setTimeOut(10000);
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
		// .getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(new BDLocationListener() {
			private int count = 0;

			@Override
			public void onReceiveLocation(BDLocation location) {

				// Only codes 63 and 62 show a tip; any other code that is not a result is passed
				// over without a message.
				if (location.getLocType() == 61// GPS定位结果
						|| location.getLocType() == 161// 网络定位结果
						|| location.getLocType() == 66// 离线定位结果
						|| location.getLocType() == 167
				) {
				} else {
					// 定位错误概念的说明
					if (location.getLocType() == 63) {
						UIHelper.showTip(SignInActivity.this, "网络连接不畅通");
					} else if (location.getLocType() == 62) {
						UIHelper.showTip(SignInActivity.this, "定位失败");
					}
				}

				// The address is updated whatever the result code is. An empty description clears
				// it, and submit then refuses to send.
				if (!StringUtils.isNull(location.getLocationDescribe())) {
					straddress = location.getLocationDescribe();
				} else {
					straddress = "";
				}

				// count belongs to the listener and every refresh thread shares it, so a new fix
				// also resets the counter for threads that are already running.
				count = 0;
				// 在之后的几秒内持续把地址刷新到界面上
				new Thread() {
					@Override
					public void run() {
						// Counting from 0 to 10 sends 11 refresh messages about one second apart.
						// what and arg1 are both 1, so either handler accepts them.
						while (count <= 10) {
							try {
								Thread.sleep(1000);
								count++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				}.start();

			}

			@Override
			public void onConnectHotSpotMessage(String s, int i) {

			}
		});

		// After start, requestLocation asks at once for a fix, and the result comes back through
		// the listener above.
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

}
