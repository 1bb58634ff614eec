/*
 * Builds one editable absence form per entry of mList: a button that opens a student picker, five
 * spinners fed from list_1 to list_5, and two text fields. Each widget writes its current value
 * into a HashMap keyed by the row position. The getter methods hand those same maps to the caller,
 * which reads the entered data from them. getView first reads the maps to restore a row's
 * selections and text, then attaches listeners that keep the maps current. Rows are addressed only
 * by position, so stored values stay attached to a form only while mList keeps its order and size.
 */
package com.elvifen.eduapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缺勤学生登记的适配器
 */

public class MoreCheckAddAdapter extends BaseAdapter {

	 private LayoutInflater inflater;
	 private Context ctx;
	 private List<String> mList;
	 private String Jsonstring;

	 List<String> list_1 = null;    //是否缺勤
	 List<Map<String, String>> list_2 = null; //缺勤种类
	 List<Map<String, String>> list_3 = null; //紧急程度
	 List<String> list_4 = null; //指定处理
	 List<String> list_5 = null; //家长约见
	 List<Map<String, String>> list_stu = null; //学生列表
	 
	 HashMap<Integer, String> hashMap_select = new HashMap<Integer, String>(); //缺勤原因
	 HashMap<Integer, String> hashMap_select2 = new HashMap<Integer, String>(); //排查结果
	 HashMap<Integer, String> hashMap = new HashMap<Integer, String>(); //学生姓名、性别、年龄
	 HashMap<Integer, String> hashMap1 = new HashMap<Integer, String>(); //是否缺勤
	 /**
	  * Id of the chosen list_2 entry, or "" while the row's list_1 choice is past the first item.
	  */
	 HashMap<Integer, String> hashMap2 = new HashMap<Integer, String>();
	 /**
	  * Id of the chosen list_3 entry, cleared to "" the same way as hashMap2.
	  */
	 HashMap<Integer, String> hashMap3 = new HashMap<Integer, String>();
	 /**
	  * Displayed text of the chosen list_4 entry, or "" in the same cleared case.
	  */
	 HashMap<Integer, String> hashMap4 = new HashMap<Integer, String>();
	 /**
	  * Displayed text of the chosen list_5 entry, or "" in the same cleared case.
	  */
	 HashMap<Integer, String> hashMap5 = new HashMap<Integer, String>();
	 HashMap<Integer, String> hashMap_time = new HashMap<Integer, String>();
	 HashMap<Integer, String> hashMap_yy = new HashMap<Integer, String>();
	 HashMap<Integer, String> hashMap_tph = new HashMap<Integer, String>();
	 HashMap<Integer, Integer> hashMap_stu = new HashMap<Integer, Integer>(); //所选学生下标

	 /**
	  * Filled in list_stu order, so an index chosen in the dialog is also an index into list_stu.
	  */
	 String[] arrayList_stu = null;	 //学生列表
	 String[] arrayList_2 = null; //缺勤种类
	 String[] arrayList_3 = null; //紧急程度

	/**
	 * Every getter returns the live field, not a copy, so the caller sees later edits, and
	 * anything it puts in the map shows up when a row is rebuilt.
	 */
	public HashMap<Integer, String> select() {
		return hashMap_select;
	}
	
	public HashMap<Integer, String> select2() {
		return hashMap_select2;
	}
	
	public HashMap<Integer, String> title() {
		return hashMap;
	}
	public HashMap<Integer, String> item1() {
		return hashMap1;
	}
	
	public HashMap<Integer, String> item2() {
		return hashMap2;
	}
	public HashMap<Integer, String> item3() {
		return hashMap3;
	}

	public HashMap<Integer, String> item4() {
		return hashMap4;
	}
	public HashMap<Integer, String> item5() {
		return hashMap5;
	}
	public HashMap<Integer, String> item_time() {
		return hashMap_time;
	}
	public HashMap<Integer, String> item_yy() {
		return hashMap_yy;
	}
	public HashMap<Integer, String> item_tyh() {
		return hashMap_tph;
	}
	 
	 /**
	  * All list arguments must be non-null. list_stu, list_2 and list_3 are flattened here into
	  * label arrays, so entries added to them later never appear in the dialog or in those two
	  * spinners.
	  */
	 public MoreCheckAddAdapter(Context ctx,
	                                    List<String> list,List<String> list_1,List<Map<String, String>> list_2,List<Map<String, String>> list_3,List<String> list_4,List<String> list_5,  List<Map<String, String>> list_stu) {
	        this.inflater = LayoutInflater.from(ctx);
	        this.ctx = ctx;
	        this.mList = list;
	        this.list_1 = list_1;
	        this.list_2 = list_2;
	        this.list_3 = list_3;
	        this.list_4 = list_4;
	        this.list_5 = list_5;
	        this.list_stu = list_stu;
	        arrayList_stu = new String[list_stu.size()];
	        for (int i = 0; i < list_stu.size(); i++) {
	        	arrayList_stu[i] = list_stu.get(i).get("name");
			}
	        arrayList_2 = new String[list_2.size()];
	        for (int i = 0; i < list_2.size(); i++) {
	        	arrayList_2[i] = list_2.get(i).get("type_name");
			}
	        arrayList_3 = new String[list_3.size()];
	        for (int i = 0; i < list_3.size(); i++) {
	        	arrayList_3[i] = list_3.get(i).get("type_name");
			}
	 }
	 
	 @Override
	    public int getCount() {
	        // Only the size of mList matters to the forms; getView never reads its strings.
	        return mList.size();
	    }

	    @Override
	    public Object getItem(int i) {
	        return mList.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }

	    @Override
	    public View getView(int position, View view,final ViewGroup viewGroup) {
	        // convertView is never reused. Every call inflates a fresh row and binds listeners
	        // that capture this position, then restores its widgets from the stored values.
	        View v = inflater.inflate(R.layout.morecheckadditem, null);
	        final Button stuBtn = (Button) v.findViewById(R.id.edt_stu);
		    final LinearLayout question_item_layout = (LinearLayout) v.findViewById(R.id.ll_qj);
		    final TextView tv_xb = (TextView)v.findViewById(R.id.tv_xb);
		    TextView tv_jishu = (TextView)v.findViewById(R.id.tv_jishu);
		    final TextView tv_nl = (TextView)v.findViewById(R.id.tv_nl);
		    
		    final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
		    final Spinner sp_zz = (Spinner) v.findViewById(R.id.sp_zz);
		    final Spinner sp_jb = (Spinner) v.findViewById(R.id.sp_jb);
		    final Spinner sp_zd = (Spinner) v.findViewById(R.id.sp_zd);
		    final Spinner sp_jy = (Spinner) v.findViewById(R.id.sp_jy);
		    final EditText et_qqyy = (EditText)v.findViewById(R.id.et_qqyy);
		    final EditText et_pcjg = (EditText)v.findViewById(R.id.et_pcjg);

		    // Selections stored for this position are read before the defaults below are applied.
		    int sel1 = Math.max(0, list_1.indexOf(hashMap1.get(position)));
		    // Ids are matched through indexOfId, which also falls back to index 0.
		    int sel2 = indexOfId(list_2, hashMap2.get(position));
		    int sel3 = indexOfId(list_3, hashMap3.get(position));
		    int sel4 = Math.max(0, list_4.indexOf(hashMap4.get(position)));
		    int sel5 = Math.max(0, list_5.indexOf(hashMap5.get(position)));
		    // Any stored choice past the first item of list_1 keeps the detail block hidden, the
		    // same rule the spinner listener applies.
		    question_item_layout.setVisibility(sel1 > 0 ? View.GONE : View.VISIBLE);

		    // A rebuilt row shows the reason, result and student already stored for this position.
		    if(!hashMap_select.containsKey(position)){
		    	hashMap_select.put(position, "");
		    }
		    if(!hashMap_select2.containsKey(position)){
		    	hashMap_select2.put(position, "");
		    }
		    // The text is restored before the TextWatchers are attached further down, so these
		    // setText calls do not write back into the maps.
		    et_qqyy.setText(hashMap_select.get(position));
		    et_pcjg.setText(hashMap_select2.get(position));
		    // The stored value is an index into list_stu, so list_stu must not shrink while rows
		    // still hold picks.
		    Integer stuWhich = hashMap_stu.get(position);
		    if(stuWhich != null){
		    	String stuSex = list_stu.get(stuWhich).get("sex");
		    	stuBtn.setText(list_stu.get(stuWhich).get("name"));
		    	// A sex code of "1" shows 男 and "2" shows 女; anything else, including null, shows
		    	// 不详.
		    	tv_xb.setText("1".equals(stuSex) ? "男" : "2".equals(stuSex) ? "女" : "不详");
		    	tv_nl.setText(list_stu.get(stuWhich).get("age"));
		    }
		    
		    // These defaults are written only when StringUtils.isNull reports the first entry.
		    // They run after sel1 to sel5 were read, so they never change the selection this row
		    // shows. Each of list_1 to list_5 needs at least one entry, because get(0) is called
		    // on every draw.
		    if(StringUtils.isNull(list_2.get(0).get("id"))){
		    	hashMap2.put(position, list_2.get(0).get("id"));
		    }
		    if(StringUtils.isNull(list_1.get(0))){
		    	hashMap1.put(position, list_1.get(0));
		    }
		    if(StringUtils.isNull(list_3.get(0).get("id"))){
		    	hashMap3.put(position, list_3.get(0).get("id"));
		    }
		    if(StringUtils.isNull(list_4.get(0))){
		    	hashMap4.put(position, list_4.get(0));
		    }
		    if(StringUtils.isNull(list_5.get(0))){
		    	hashMap5.put(position, list_5.get(0));
		    }
		    // Rows are numbered from one, so position 0 reads 缺勤学生1.
		    tv_jishu.setText("缺勤学生"+(position+1));
		    stuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // 创建构建器
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.AlertDialog);
			        // 设置参数
					builder.setTitle("选择学生");
					builder.setItems(arrayList_stu, new DialogInterface.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        stuBtn.setText(list_stu.get(which).get("name"));
	                        String sex = list_stu.get(which).get("sex");
	                        Logger.d(sex);
	                        if(sex.equals("1")){
	                        	tv_xb.setText("男");
	                        }else if(sex.equals("2")){
	                        	tv_xb.setText("女");
	                        }else{
	                        	tv_xb.setText("不详");
	                        }
	                        tv_nl.setText(list_stu.get(which).get("age"));
	                        // Packs name, sex and age into one string joined by the full-width ＃＠
	                        // marks. Sex "1" and age "8" store as name＃＠1＃＠8. Only this dialog
	                        // writes the value; rebuilding a row does not.
	                        hashMap.put(position, list_stu.get(which).get("name")+"＃＠"+sex+"＃＠"+list_stu.get(which).get("age"));
	                        // getView shows the student again from this index, not from the packed
	                        // text.
	                        hashMap_stu.put(position, which);
	                    }
	                    
	                });
			        // 创建对话框并显示
			        builder.show();
				}
			});
	        // list_1 is used directly, so its strings are both the labels shown and the values
	        // stored.
	        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,list_1);
	        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
	        spinner.setAdapter(arrayAdapter);
	        spinner.setSelection(sel1);
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position_1, long id) {
	            	hashMap1.put(position, list_1.get(position_1));
	            	
	            	// Any choice past the first hides the detail block and blanks its four values.
	            	// Choosing index 0 shows it again and stores the item each of the other
	            	// spinners currently shows.
	            	if(position_1>0){
	            		question_item_layout.setVisibility(View.GONE);
	            		hashMap2.put(position, "");
	            		hashMap3.put(position, "");
	            		hashMap4.put(position, "");
	            		hashMap5.put(position, "");
	            	}else{
	            		question_item_layout.setVisibility(View.VISIBLE);
	            		// Reads the positions the other spinners show at that moment. Switching
	            		// back to index 0 therefore stores what they display, not what was stored
	            		// before they were cleared.
	            		hashMap2.put(position, list_2.get(sp_zz.getSelectedItemPosition()).get("id"));
	    		    	hashMap3.put(position, list_3.get(sp_jb.getSelectedItemPosition()).get("id"));
	    		    	hashMap4.put(position, list_4.get(sp_zd.getSelectedItemPosition()));
	    		    	hashMap5.put(position, list_5.get(sp_jy.getSelectedItemPosition()));
	            	}
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        
	        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,arrayList_2);
	        arrayAdapter2.setDropDownViewResource(R.layout.spinner_item);
	        sp_zz.setAdapter(arrayAdapter2);
	        sp_zz.setSelection(sel2);
	        sp_zz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position_2, long id) {
	            	// Stores the id, not the label. arrayList_2 and list_2 share indexes, so
	            	// position_2 finds the matching map.
	            	hashMap2.put(position, list_2.get(position_2).get("id"));
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        ArrayAdapter<String> arrayAdapter3 = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,arrayList_3);
	        arrayAdapter3.setDropDownViewResource(R.layout.spinner_item);
	        sp_jb.setAdapter(arrayAdapter3);
	        sp_jb.setSelection(sel3);
	        sp_jb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position_3, long id) {
	            	// Stores the list_3 id, matched by index just like sp_zz.
	            	hashMap3.put(position, list_3.get(position_3).get("id"));
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        ArrayAdapter<String> arrayAdapter4 = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,list_4);
	        arrayAdapter4.setDropDownViewResource(R.layout.spinner_item);
	        sp_zd.setAdapter(arrayAdapter4);
	        sp_zd.setSelection(sel4);
	        sp_zd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position_4, long id) {
	            	// list_4 and list_5 values are stored as their displayed text.
	            	hashMap4.put(position, list_4.get(position_4));
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        ArrayAdapter<String> arrayAdapter5 = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,list_5);
	        arrayAdapter5.setDropDownViewResource(R.layout.spinner_item);
	        sp_jy.setAdapter(arrayAdapter5);
	        sp_jy.setSelection(sel5);
	        sp_jy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position_5, long id) {
	            	hashMap5.put(position, list_5.get(position_5));
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        
	        et_qqyy.addTextChangedListener(new  TextWatcher() {
				  
	          @Override
	          public void onTextChanged(CharSequence s, int start, int before, int count) {
	          }
	          
	          @Override
	          public void beforeTextChanged(CharSequence s, int start, int count,
	                  int after) {
	          }
	          
	          @Override
	          public void afterTextChanged(Editable s) {
	        	  // Stores the whole current text after every edit, so the map matches the field
	        	  // even after the row is rebuilt.
	        	  hashMap_select.put(position, s.toString());
	              // 输入文字后的状态 
	
	          }
	
			});
	        et_pcjg.addTextChangedListener(new  TextWatcher() {
				  
		          @Override
		          public void onTextChanged(CharSequence s, int start, int before, int count) {
		          }
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start, int count,
		                  int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        	  hashMap_select2.put(position, s.toString());
		              // 输入文字后的状态 
		
		          }
		
				});
	        return v;
	    }

	    /**
	     * Returns the first index whose "id" equals the given id, or 0 when the id is null or no
	     * entry matches. With ids "5", "7", "9" and id "7" the result is 1.
	     */
	    private int indexOfId(List<Map<String, String>> list, String id) {
	        for (int i = 0; i < list.size(); i++) {
	            if (id != null && id.equals(list.get(i).get("id"))) {
	                return i;
	            }
	        }
	        return 0;
	    }
}
