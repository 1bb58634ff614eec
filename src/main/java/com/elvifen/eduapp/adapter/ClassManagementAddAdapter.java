/*
 * Builds one editable score row per map in the list, and each row holds one or two scoring items
 * ("item_name" and "item_name1"), each with a score field and a reason field. What the rows hold
 * is gathered in the public lists list_c1 (scores) and list_b1 (reasons), which the constructor
 * fills with nulls; row p's first item uses slot 2p and its second item uses slot 2p+1. getView
 * attaches the text watchers before the prefill setText calls, so the prefilled values reach those
 * lists without any typing. With scoreType "0" the fields show and store the awarded score; with
 * any other value they show and store the points lost from full marks.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassManagementAddAdapter extends LayoutBaseAdapter {
    /**
     * Row data, one map per row, read by the keys item_name/item_name1, full_score/full_score1,
     * score/score1 and remark/remark1.
     */
    private List<Map<String, String>> list;
    private LayoutInflater inflater;
    private Context context;
    String scoreType;


    /**
     * Score text per item slot, at 2p and 2p+1 for row p; a slot stays null until a watcher writes
     * it.
     */
    public List<String> list_c1 = new ArrayList<>();
    /**
     * Reason text per item slot, indexed the same way as list_c1; a slot stays null until a remark
     * is prefilled or typed.
     */
    public List<String> list_b1 = new ArrayList<>();

    int length=0;

    public ClassManagementAddAdapter(Context context, List<Map<String, String>> list,String scoreType) {
        super(context, list);
        this.list = list;
        this.context = context;
        this.scoreType=scoreType;
        inflater = LayoutInflater.from(context);


        // There are two slots per row, less one when the last row has no second item; e.g. 3 rows
        // where the last lacks item_name1 give 5 slots (0..4), and an empty list leaves length 0.
        if (list.size()>0){
            if(StringUtils.isNull(list.get(list.size()-1).get("item_name1"))){
                length=list.size()*2-1;
            }else {
                length=list.size()*2;
            }
        }

        for (int i = 0; i < length; i++) {
            list_c1.add(null);
            list_b1.add(null);
        }


    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position) {

        // A new view is inflated on every call, so each call also attaches fresh listeners bound
        // to this position.
        View v = inflater.inflate(R.layout.classmanagement_add_item, null);

        //标题1
        TextView tv_title1 = (TextView) v.findViewById(R.id.tv_title1);
        //标题2
        TextView tv_title2 = (TextView) v.findViewById(R.id.tv_title2);

        //标题1 得分
        final TextView tv_dok1 = (TextView) v.findViewById(R.id.tv_dok1);
        //标题2 得分
        final TextView tv_dok = (TextView) v.findViewById(R.id.tv_dok);

        //标题1 得分内容
        final EditText tv_con1 = (EditText) v.findViewById(R.id.tv_con1);
        //标题2 得分内容
        final EditText tv_con2 = (EditText) v.findViewById(R.id.tv_con2);

        //标题1 扣分原因
        final EditText tv_because1 = (EditText) v.findViewById(R.id.tv_because1);
        //标题2 扣分原因
        final EditText tv_because2 = (EditText) v.findViewById(R.id.tv_because2);
        //标题2 隐藏部分
        LinearLayout ll_2 = (LinearLayout) v.findViewById(R.id.ll_2);

        //标题1 满分
        final String full_score = list.get(position).get("full_score");
        //标题2 满分
        final String full_score1 = list.get(position).get("full_score1");
        tv_title1.setText(list.get(position).get("item_name") + "(" + full_score + ")");

        // A null or empty item_name1, as StringUtils.isNull judges it, marks a row that has only
        // one item.
        boolean noSecondItem = StringUtils.isNull(list.get(position).get("item_name1"));

        if(noSecondItem){
            ll_2.setVisibility(View.GONE);
        }else {
            ll_2.setVisibility(View.VISIBLE);
            tv_title2.setText(list.get(position).get("item_name1") + "(" + full_score1 + ")");
        }


        // Focusing the first score field clears it on every row except the first, and its watcher
        // then records "" in slot 2p until a new value is typed.
        tv_con1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(position!=0){
                        tv_con1.setText("");
                    }
                }
            }
        });

        // Unlike the first field, the second score field clears on focus in every row, including
        // row 0.
        tv_con2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    tv_con2.setText("");

                }
            }
        });

        tv_con1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String point = editable.toString();

                // position is final and captured per view, so this watcher always writes the slot
                // of the row this view was built for.
                list_c1.set(position*2 ,point);



            }
        });

        tv_con2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String point = editable.toString();
                list_c1.set(position*2 + 1,point);

            }
        });



        tv_because1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                list_b1.set(position*2 ,editable.toString());



            }
        });


        tv_because2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                list_b1.set(position*2 + 1,editable.toString());

            }
        });

        //设定得分
        if(scoreType.equals("0")){
            // With scoreType "0" both fields are labelled as an awarded score (得分); with any other
            // value both are labelled as a deduction (扣分).
            tv_dok.setText("得分：");
            tv_dok1.setText("得分：");
        }else {
            tv_dok.setText("扣分：");
            tv_dok1.setText("扣分：");
        }

        // These setText calls run after the watchers are attached, so each one also stores its
        // value in list_c1.
        if(!StringUtils.isNull(list.get(position).get("score"))){
            if(scoreType.equals("0")){
                tv_con1.setText(list.get(position).get("score"));
            }else {
                // In deduction mode the stored score becomes points lost: full_score minus score.
                // BigDecimal.valueOf goes through the decimal string form, so 10 and 7.3 give 2.7
                // rather than a binary rounding remainder. Both values must parse as numbers, or
                // Double.parseDouble throws.
                tv_con1.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(full_score)).subtract(BigDecimal.valueOf(Double.parseDouble(list.get(position).get("score")))).doubleValue()));
            }
        }else{
            // With no stored score, the field starts at full marks in score mode and at "0" in
            // deduction mode, meaning nothing has been lost yet.
            if(scoreType.equals("0")){
                tv_con1.setText(full_score);
            }else {
                tv_con1.setText("0");
            }
        }
        if(!StringUtils.isNull(list.get(position).get("score1"))){
            if(scoreType.equals("0")){
                tv_con2.setText(list.get(position).get("score1"));
            }else {
                tv_con2.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(full_score1)).subtract(BigDecimal.valueOf(Double.parseDouble(list.get(position).get("score1")))).doubleValue()));
            }
        }else {
            // The second field is only prefilled when the row really has a second item, so a last
            // row without one never writes slot 2p+1, which lies past the end of the lists.
            if(!noSecondItem){
                if(scoreType.equals("0")){
                    tv_con2.setText(full_score1);
                }else {
                    tv_con2.setText("0");
                }

            }
        }

        // A reason is only set when present, so an empty remark leaves its list_b1 slot null
        // rather than "".
        if(!StringUtils.isNull(list.get(position).get("remark"))){
            tv_because1.setText(list.get(position).get("remark"));
        }

        if(!StringUtils.isNull(list.get(position).get("remark1"))){
            tv_because2.setText(list.get(position).get("remark1"));
        }



        return v;
    }


}
