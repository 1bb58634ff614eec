package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 录音时的话筒图标：按音量百分比从下往上填充一段颜色。
 */
public class MicrophoneImageView extends ImageView {

	private double voicePercent = 0;
	private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MicrophoneImageView(Context context) {
		this(context, null);
	}

	public MicrophoneImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		levelPaint.setColor(0x8833B5E5);
	}

	/**
	 * @param percent 0 到 1 之间的音量，超出部分按边界处理
	 */
	public void setVoicePercent(double percent) {
		voicePercent = Math.max(0d, Math.min(1d, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int inner = bottom - getPaddingTop();
		float top = (float) (bottom - inner * voicePercent);
		if (voicePercent > 0 && right > left) {
			canvas.drawRect(left, top, right, bottom, levelPaint);
		}
	}
}
