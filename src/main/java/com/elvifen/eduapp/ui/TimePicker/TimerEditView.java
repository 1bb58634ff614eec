/*
 * An EditText that, when tapped, opens a wheel-based picker dialog built from the timepicker
 * layout and seeded from the field's current text. When the user confirms, it writes the picked
 * time back into the field. The pattern in type decides both how the text is parsed and which
 * WheelMain initializer runs. Any pattern other than the default date-only one must be set through
 * setType before the first tap. An optional ValidationInterface can reject the picked value before
 * it is written.
 */
package com.elvifen.eduapp.ui.TimePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 点击后弹出时间选择对话框的输入框
 */
public class TimerEditView extends android.widget.EditText {

    Calendar calendar;
    DateFormat dateFormat;

    EditText tempEdt;
    /**
     * Kept from the constructor. The click handler inflates with it and casts it to Activity, so
     * outside an Activity context the cast throws, the outer catch only logs, and no dialog
     * appears.
     */
    private Context ctx;
    private String type = "";
    /**
     * True only for the "yyyy-MM-dd HH:mm" pattern, where it selects the hour-and-minute wheel
     * setup.
     */
    private boolean isHM = false;
    WheelMain wheelMain;

    public OnClickListener click = new OnClickListener(){
        public void onClick(View v) {
        	try{
            AlertDialog.Builder ad;// 时间选择器
            tempEdt = (EditText) v;
            LayoutInflater mLayoutInflater = LayoutInflater.from(ctx);
            final View timepickerview = mLayoutInflater.inflate(
                    R.layout.timepicker, null);
            ScreenInfo screenInfo = new ScreenInfo((Activity) ctx);
            wheelMain = new WheelMain(timepickerview, isHM);
            wheelMain.screenheight = screenInfo.getHeight();
            Calendar calendar = Calendar.getInstance();
              String currentTime =tempEdt.getText().toString();
              
             // Only text that JudgeDate accepts for the current pattern is parsed. Otherwise, or
             // when parsing throws, the picker opens on the current date and time.
             if(JudgeDate.isDate(currentTime,type)){
                 try {
                     dateFormat= new SimpleDateFormat(type);
                     calendar.setTime(dateFormat.parse(currentTime));
                 } catch (ParseException e) {
                	 Logger.d(e);
                     e.printStackTrace();
                 }
            	 
             }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int h=calendar.get(Calendar.HOUR_OF_DAY);
            Logger.d(h);
            
            // A pattern that is neither date-only nor hour-minute (isHM false) gets no initializer
            // call at all.
            if(type.equals("yyyy-MM-dd")){
            	wheelMain.initDateTimePicker(year, month, day);
            }else{
                if (isHM) {
                	int hour=calendar.get(Calendar.HOUR_OF_DAY);
                	int minute=calendar.get(Calendar.MINUTE);
                	wheelMain.initDateTimePicker(year, month, day, hour,minute);
                }
            }

            
            ad = new AlertDialog.Builder(ctx,R.style.AlertDialog);
            ad.setTitle("选择时间");
            ad.setView(timepickerview);
            ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// The text is written when no validator is set, or when the validator accepts
                	// the formatted time. A rejected value leaves the field unchanged.
                	if(validationInterface!=null && validationInterface.validation(wheelMain.getTime(type))||validationInterface==null){
                		 setText(wheelMain.getTime(type));
                	}
                    
                }
            });

            ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            ad.show();
        	}catch(Exception e){
        		Logger.d(e);
        	}
        }
       
    };

    public TimerEditView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.ctx = ctx;
        
        this.setOnClickListener(click);
        // type starts out empty, so a new view falls back to the date-only pattern until setType
        // replaces it.
        if (StringUtils.isNull(type)) {
			type="yyyy-MM-dd";
		}
        this.setTextSize(14);
        // Not focusable, so the value is changed through the dialog rather than typed in.
        this.setFocusable(false);
    }
    public void setType(String s){
    	this.type=s;
    	// Only turns isHM on. A later call with another pattern leaves it true.
    	if ("yyyy-MM-dd HH:mm".equals(type)) {
			isHM = true;
		}
    }
    private ValidationInterface validationInterface;
    public void setValidationInterface(ValidationInterface validationInterface){
    	this.validationInterface=validationInterface;
    }
  
    public interface ValidationInterface{
    	boolean validation(String str);
    }
}
