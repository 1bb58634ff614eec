/*
 * Builds one row per class in the list, each with a single score field and a reason field. What
 * they hold is gathered in the public lists list_c1 and list_b1, one slot per row at the row's
 * position. As in the two-item version, the watchers are attached before the prefill, so the
 * values shown at bind time are already in the lists. With scoreType "0" the field is labelled as
 * a score and with any other value as a deduction; showReason "0" hides the reason field.
 * Prefilled numbers are wrapped in HTML font tags that colour them red or gray.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扣分项添加 || 检查检查项(文本)
 */
public class ClassManagementAddAdapter1 extends LayoutBaseAdapter {

    private List<Map<String, String>> list;
    private LayoutInflater inflater;
    private Context context;
    String scoreType;

    String showReason;


    /**
     * Score text per row, null until that row's field is bound or edited. The watcher stores
     * Editable.toString(), so the font markup from Html.fromHtml is not part of the stored value.
     */
    public List<String> list_c1 = new ArrayList<>();
    public List<String> list_b1 = new ArrayList<>();



    int length = 0;

    /**
     * Opening tags passed to Html.fromHtml; the closing "</font>" is appended at each use.
     */
    private String c_gray = "<font color='gray'>";
    private String c_red = "<font color='red'>";

    public ClassManagementAddAdapter1(Context context, List<Map<String, String>> list, String scoreType,String showReason) {
        super(context, list);
        this.list = list;
        this.scoreType = scoreType;
        this.showReason = showReason;
        this.context = context;
        inflater = LayoutInflater.from(context);


        for (int i = 0; i < list.size(); i++) {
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
        View v = inflater.inflate(R.layout.classmanage_add_item1, null);
        //标题1
        TextView tv_class = (TextView) v.findViewById(R.id.tv_class);
        TextView tv_kf = (TextView) v.findViewById(R.id.tv_kf);
        TextView tv_yy = (TextView) v.findViewById(R.id.tv_yy);
        final EditText et_fz = (EditText) v.findViewById(R.id.et_fz);
        final EditText et_yy = (EditText) v.findViewById(R.id.et_yy);


        tv_class.setText(list.get(position).get("class_name"));

        if (scoreType.equals("0")) {
            //得分
            tv_kf.setText("得分：");
        } else {
            tv_kf.setText("扣分：");
        }

        // Hidden reason fields still get setText below, so list_b1 is filled for every bound row
        // either way.
        if (showReason.equals("0")) {
            tv_yy.setVisibility(View.GONE);
            et_yy.setVisibility(View.GONE);
        } else {
            tv_yy.setVisibility(View.VISIBLE);
            et_yy.setVisibility(View.VISIBLE);
        }


        // Focusing the score field empties it on every row except the first, which also records ""
        // for that row.
        et_fz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (position != 0) {
                        et_fz.setText("");
                    }
                }
            }
        });

        et_fz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String point = editable.toString();

                list_c1.set(position, point);


            }
        });


        et_yy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                list_b1.set(position, editable.toString());


            }
        });


        //设定得分
        if (!StringUtils.isNull(list.get(position).get("sc"))) {
            // When "sc" is present and there is no "score", the raw sc value is shown in red
            // whatever the scoreType.
            if (StringUtils.isNull(list.get(position).get("score"))) {
                et_fz.setText(Html.fromHtml(c_red + list.get(position).get("sc") + "</font>"));
            } else {
                // Score mode shows sc as it is. Deduction mode shows full_score minus sc: e.g.
                // full_score 5 and sc 3 give "2.0" in red, while sc 5 gives "0.0" in gray.
                if (scoreType.equals("0")) {
                    et_fz.setText(Html.fromHtml(c_red + list.get(position).get("sc") + "</font>"));
                } else {
                    if (StringUtils.isNull(list.get(position).get("score"))) {
                        et_fz.setText(Html.fromHtml(c_red + list.get(position).get("sc") + "</font>"));
                    } else {
                        String kf = String.valueOf(BigDecimal.valueOf(Double.parseDouble(list.get(position).get("full_score"))).subtract(BigDecimal.valueOf(Double.parseDouble(list.get(position).get("sc")))).doubleValue());
                        // String.valueOf(double) renders zero as "0.0"
                        if (kf.equals("0.0")) {
                            et_fz.setText(Html.fromHtml(c_gray + kf + "</font>"));
                        } else {
                            et_fz.setText(Html.fromHtml(c_red + kf + "</font>"));
                        }

                    }

                }
            }

        } else {
            // Without "sc", a stored "score" is shown in gray as given, with no subtraction;
            // otherwise the field is emptied, which stores "".
            if (!StringUtils.isNull(list.get(position).get("score"))) {
                et_fz.setText(Html.fromHtml(c_gray + list.get(position).get("score") + "</font>"));
            } else {
                et_fz.setText("");
            }
        }


        // The reason is always set, to rmk or to "", so every bound row ends up with a non-null
        // list_b1 slot.
        if (!StringUtils.isNull(list.get(position).get("rmk"))) {
            et_yy.setText(list.get(position).get("rmk"));
        } else {
            et_yy.setText("");
        }

        return v;
    }


}
