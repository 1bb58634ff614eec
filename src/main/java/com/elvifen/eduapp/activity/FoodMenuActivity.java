/*
 * Shows the teacher's meal bookings for one upcoming day in a pull-to-refresh list and lets the
 * user change them through a multi-choice dialog. downData asks the server for the current
 * bookings, fills list with "label,checked" strings, and copies each meal's checked state into
 * checkedItems. The dialog edits checkedItems in place. Confirming the dialog turns the ticked
 * entries into a code string, which sendData posts together with the date from the last load; a
 * successful post reloads through refesh. The sign value each load returns decides the booking
 * date and which block of server entries is read.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.FoodMenuAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMenuActivity extends BaseActivity {
    private TextView top_view_title;
    private PullToRefreshListView lv_food_menu;
    private ArrayList<String> list = new ArrayList<String>();
    FoodMenuAdapter adapter;
    /**
     * Value from the last successful load: 0 selects the next day's entries and 1 the day after's;
     * any other value adds no rows.
     */
    private int sign;
    /**
     * Booking date from the last successful load, taken from msg.date when sign is 0 and from
     * msg.dateHou otherwise. sendData appends it to every order, and it is null until a load
     * succeeds.
     */
    private String date;
    private TextView tv_date;
    private TextView tv_zhu;
    private Button btn_food;
    /**
     * Index i of mealNames labels the dialog item whose code is mealCodes[i]. Both arrays and
     * checkedItems must keep the same length and order.
     */
    private String[] mealNames = new String[]{"早餐", "午餐", "晚餐"};
    private String[] mealCodes = new String[]{"fooda", "foodb", "foodc"};
    /**
     * Tick state per meal, indexed like mealNames. downData fills it from the server and the
     * dialog edits it in place, so the dialog opens showing the server's current choices.
     */
    boolean[] checkedItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_menu);
        // Allocated before downData runs, because the response handler writes into it.
        checkedItems = new boolean[3];
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        lv_food_menu = (PullToRefreshListView) findViewById(R.id.lv_food_menu);
        tv_date = (TextView) findViewById(R.id.tv_date);
        btn_food = (Button) findViewById(R.id.btn_food);
        // Requires a "title" extra; getExtras() returns null when the intent carries no extras.
        top_view_title.setText(getIntent().getExtras().getString("title"));
        tv_zhu = (TextView) findViewById(R.id.tv_zhu);
        downData();
        lv_food_menu.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_food_menu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refesh();
            }
        });
        btn_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDinner();
            }
        });
    }

    /**
     * Empties the shared list before reloading so the response's rows are not appended to the old
     * ones. The request is asynchronous, so notifyDataSetChanged here shows the emptied list until
     * the response installs a new adapter.
     */
    private void refesh() {
        list.clear();
        downData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void DialogDinner() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("我要订餐");
        // The dialog starts from, and writes back to, the same array that downData fills.
        builder.setMultiChoiceItems(mealNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;

            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Collects the codes of the ticked meals, each followed by "|". Breakfast plus
                // mealCodes gives "fooda|foodc|".
                StringBuffer sBuffer = new StringBuffer();
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                       sBuffer.append(mealCodes[i]).append("|");

                    }
                }
                sendData(sBuffer.toString());

            }
        });
        // Cancelling does not undo ticks already written into checkedItems; they stay until the
        // next load overwrites them.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Appends rows to list without clearing it and builds a new adapter on each success. Within
     * this class it is called only from onCreate and from refesh, which clears list first.
     */
    public void downData() {
        if (Networkstate.isNetworkAvailable(this)) {
            if (isShowProgressDialog) {
                UIHelper.showProgressDialog(this);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0332");
            params.put("method", "getTeacherRepast");

            ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Logger.json(jsonobject.toString());
                    // Ends the pull indicator as soon as any JSON arrives, whatever its status.
                    lv_food_menu.onRefreshComplete();
                    try {
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            JSONObject message = jsonobject.getJSONObject("msg");
                            sign = message.getInt("sign");
                            int canRepast = message.getInt("canRepast");
                            if (sign == 0) {
                                date = message.getString("date");
                            } else {
                                date = message.getString("dateHou");
                            }
                            tv_date.setText("就餐日期(" + date + ")");
                            // Only the value 1 changes the button; any other value leaves its
                            // current state as it is.
                            if (canRepast == 1) {
                                tv_date.setTextColor(Color.RED);
                                btn_food.setBackgroundColor(Color.GRAY);
                                btn_food.setClickable(false);
                            }
                            tv_zhu.setText("注:每日" + message.getString("time") + "之前可为明日订餐," + message.getString("time") + "之后可为后日订餐。");
                            // The next-day meals are expected at indices 0 to 2 and the day-after
                            // meals at 3 to 5, each with a name and a "checked" flag. A shorter
                            // array makes getJSONObject throw a JSONException, which is caught
                            // below.
                            JSONArray jsonArray = message.getJSONArray("data");
                            if (sign == 0) {
                                for (int i = 0; i < 3; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String checked = jsonObject.getString("checked");
                                    // Any checked value other than "1" counts as unticked, but the
                                    // raw value still goes into the row string, for example
                                    // "明天午餐,0".
                                    if (checked.equals("1")) {
                                        checkedItems[i] = true;
                                    } else {
                                        checkedItems[i] = false;
                                    }
                                    String name = jsonObject.getString("name");
                                    // An entry whose name matches none of the three codes still
                                    // sets checkedItems but adds no row.
                                    if (name.equalsIgnoreCase("fooda")) {
                                        list.add("明天早餐," + checked);
                                    } else if (name.equalsIgnoreCase("foodb")) {
                                        list.add("明天午餐," + checked);
                                    } else if (name.equalsIgnoreCase("foodc")) {
                                        list.add("明天晚餐," + checked);
                                    }
                                }

                            } else if (sign == 1) {
                                // Subtracting 3 maps indices 3 to 5 onto checkedItems 0 to 2, so
                                // the dialog shows the same three meals whichever day is loaded.
                                for (int i = 3; i < 6; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String checked = jsonObject.getString("checked");
                                    if (checked.equals("1")) {
                                        checkedItems[i - 3] = true;
                                    } else {
                                        checkedItems[i - 3] = false;
                                    }

                                    String name = jsonObject.getString("name");
                                    if (name.equalsIgnoreCase("foodaHou")) {
                                        list.add("后天早餐," + checked);
                                    } else if (name.equalsIgnoreCase("foodbHou")) {
                                        list.add("后天午餐," + checked);
                                    } else if (name.equalsIgnoreCase("foodcHou")) {
                                        list.add("后天晚餐," + checked);
                                    }
                                }

                            }

                            // Each successful load creates a new adapter that wraps the same list
                            // object.
                            adapter = new FoodMenuAdapter(FoodMenuActivity.this, list);
                            lv_food_menu.setAdapter(adapter);
                        } else {
                            UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.data_error) + "1");
                        }
                    } catch (JSONException e) {
                        // Rows added before the exception stay in list, but no new adapter is set.
                        UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.data_error) + e);
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    lv_food_menu.onRefreshComplete();
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.service_error));
                }
            });

        } else {
            lv_food_menu.onRefreshComplete();
            UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.neterror));
        }
    }


    /**
     * s is the dialog's code string and ends in "|" whenever it is non-empty. The trailing
     * separator is cut and the date is added after a comma: "fooda|foodc|" with date D gives args
     * "fooda|foodc,D". When StringUtils.isNull(s) is true, only ",D" is sent.
     */
    public void sendData(String s) {
        if (Networkstate.isNetworkAvailable(this)) {
            if (isShowProgressDialog) {
                UIHelper.showProgressDialog(this);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0332");
            params.put("method", "setTeacherRepast");
            StringBuffer sb = new StringBuffer();
            if (!StringUtils.isNull(s)) {
                // Drops exactly one trailing character, which relies on every non-empty s ending
                // in "|".
                sb.append(s.substring(0, s.length() - 1));
            } else {
                sb.append("");
            }
            sb.append(",");
            sb.append(this.date);
            params.put("args", sb.toString());
            ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Logger.json(jsonobject.toString());
                    try {
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.showTip(FoodMenuActivity.this, "订餐成功");
                            // Reloads so that list and checkedItems match what the server now
                            // stores.
                            refesh();
                        } else {
                            UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.data_error) + "1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.data_error) + e);
                    }
                    // Sits after the try/catch, so it runs on both the success path and the
                    // JSONException path.
                    UIHelper.closeProgressDialog();
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {


                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.service_error));
                }
            });

        } else {
            UIHelper.showTip(FoodMenuActivity.this, getResources().getString(R.string.neterror));
        }
    }
}
