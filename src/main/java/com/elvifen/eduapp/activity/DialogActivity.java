/*
 * Shows a panel anchored to the bottom of the screen, half the display high, with an expandable
 * list of three sample groups of three children each. Tapping a child flips its flag in
 * childCheckBox and then toasts every checked child as "group:child". Check state is kept only in
 * this activity's lists, indexed by group and child position in the same order as groupData and
 * childData. finish plays an exit animation.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ExpandBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogActivity extends Activity implements View.OnClickListener{
    private Button button_cancle;

    ExpandBaseAdapter adapter;

    ExpandableListView exList;
    /**
     * Display height read in init and used to size the window.
     */
    private static int screenHeight;

    /**
     * groupData and childData are parallel: childData.get(i) holds the children of
     * groupData.get(i).
     */
    List<Map<String, String>> groupData = new ArrayList<Map<String, String>>(); // 组名
    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>(); // 子项
    List<Map<String, Boolean>> groupCheckBox = new ArrayList<Map<String, Boolean>>();
    /**
     * Indexed as [group][child]. onCreate builds it 5 by 5, which gives an entry to every position
     * of the 3 by 3 data.
     */
    List<List<Map<String, Boolean>>> childCheckBox = new ArrayList<List<Map<String, Boolean>>>();

    private static final String G_TEXT = "G_TEXT";
    private static final String C_TITLE = "C_TITLE";
    private static final String C_TEXT = "C_TEXT";
    private static final String C_CB = "C_CB";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dialog);
        init();

        // 初始化分组数据
        for (int i = 0; i < 3; i++) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put(G_TEXT, "Group " + i);

            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            for (int j = 0; j < 3; j++) {
                Map<String, String> curChildMap = new HashMap<String, String>();
                children.add(curChildMap);
                curChildMap.put(C_TITLE, "Child " + j);
                curChildMap.put(C_TEXT, "Child " + j );

            }
            childData.add(children);
        }

        for (int i = 0; i < 5; i++) {
            List<Map<String, Boolean>> childCB = new ArrayList<Map<String, Boolean>>();
            for (int j = 0; j < 5; j++) {
                Map<String, Boolean> curCB = new HashMap<String, Boolean>();
                childCB.add(curCB);
                curCB.put(C_CB, false);
            }
            childCheckBox.add(childCB);
        }

        // 初始化Adapter
        adapter = new ExpandBaseAdapter(this, groupData, childData);
        exList = (ExpandableListView) findViewById(R.id.layoutExListView);
        exList.setAdapter(adapter);


        // 去除默认图标
        exList.setGroupIndicator(null);
        exList.setDivider(null);


        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Every flag was set to false by the loop above, so unboxing the Boolean here
                // never meets null for positions within the data.
                if (childCheckBox.get(groupPosition).get(childPosition).get(C_CB)) {
                    childCheckBox.get(groupPosition).get(childPosition)
                            .put(C_CB, false);
                } else {
                    childCheckBox.get(groupPosition).get(childPosition)
                            .put(C_CB, true);
                }

                String CheckedItem = "";
                // Groups and children are walked in adapter order. For example, checking Child 1
                // of Group 0 and Child 2 of Group 2 gives "Group 0:Child 1 Group 2:Child 2 ", and
                // with nothing checked the toast is empty.
                for (int i = 0; i < adapter.getGroupCount(); i++) {

                    for (int j = 0; j < adapter.getChildrenCount(i); j++) {

                        if (childCheckBox.get(i).get(j).get(C_CB)) {
                            CheckedItem += groupData.get(i).get(G_TEXT) + ":"
                                    + childData.get(i).get(j).get(C_TITLE) + " ";

                        }
                    }
                }
                Toast.makeText(DialogActivity.this, CheckedItem,
                        Toast.LENGTH_LONG).show();
                // Returning false leaves the click reported as not handled by this listener.
                return false;

            }

        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    private void init(){
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // Full width and half the display height, for example 960 px on a display 1920 px high,
        // with gravity pinning the window to the bottom.
        lp.height = screenHeight/2;
        getWindow().setAttributes(lp);

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 gives no entering animation to the screen underneath; only dialog_exit plays.
        overridePendingTransition(0, R.anim.dialog_exit);
    }
    @Override
    public void onClick(View v) {

    }


}
