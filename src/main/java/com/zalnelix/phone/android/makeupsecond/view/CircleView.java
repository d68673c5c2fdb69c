/*
 * Draws four colored rounded bars stacked down the view, each with a grey label to its left and a
 * count to its right, all placed as fractions of the view's current width and height. The three
 * constructors build the same paints, so the view draws the same way however it is created.
 * setAngle separately turns the four weights a1 to a4 into proportional angles stored in fields.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
	
	int width;
	int height;
	/**
	 * Weights for setAngle; with these defaults their sum is 4460.
	 */
	float a1 = 600;
	float a2 = 1200;
	float a3 = 2000;
	float a4 = 660;
	/**
	 * Only this paint is created at declaration; the others are built in each constructor, so a
	 * new constructor must create them too or onDraw will use null paints.
	 */
	Paint share = new Paint();
	Paint zhuanfa;
	Paint fawen;
	Paint comment;
	Paint line;
	Paint font;
	Paint alpha;
	float angle1;
	float angle2;
	float angle3;
	float angle4;
	float r;


	public CircleView(Context context) {
		super(context);
		share.setColor(Color.parseColor("#42A3D0"));
		share.setAntiAlias(true);
		share.setStyle(Paint.Style.FILL);
		zhuanfa = new Paint();
		zhuanfa.setColor(Color.parseColor("#79B203"));
		zhuanfa.setAntiAlias(true);
		zhuanfa.setStyle(Paint.Style.FILL);
		fawen = new Paint();
		fawen.setColor(Color.parseColor("#6070E1"));
		fawen.setAntiAlias(true);
		fawen.setStyle(Paint.Style.FILL);
		comment = new Paint();
		comment.setColor(Color.parseColor("#FF91D8"));
		comment.setAntiAlias(true);
		comment.setStyle(Paint.Style.FILL);
		
		line = new Paint();
		line.setStrokeWidth(5);
		line.setColor(Color.WHITE);
		
		font = new Paint();
		// Paint text size is in pixels, so the labels do not scale with screen density.
		font.setTextSize(25);
		font.setColor(Color.parseColor("#A0A0A0"));
		
		alpha = new Paint();
		alpha.setColor(Color.WHITE);
		alpha.setAlpha(90);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		share.setColor(Color.parseColor("#42A3D0"));
		share.setAntiAlias(true);
		share.setStyle(Paint.Style.FILL);
		zhuanfa = new Paint();
		zhuanfa.setColor(Color.parseColor("#79B203"));
		zhuanfa.setAntiAlias(true);
		zhuanfa.setStyle(Paint.Style.FILL);
		fawen = new Paint();
		fawen.setColor(Color.parseColor("#6070E1"));
		fawen.setAntiAlias(true);
		fawen.setStyle(Paint.Style.FILL);
		comment = new Paint();
		comment.setColor(Color.parseColor("#FF91D8"));
		comment.setAntiAlias(true);
		comment.setStyle(Paint.Style.FILL);
		
		line = new Paint();
		line.setStrokeWidth(5);
		line.setColor(Color.WHITE);
		
		font = new Paint();
		font.setTextSize(25);
		font.setColor(Color.parseColor("#A0A0A0"));
		
		alpha = new Paint();
		alpha.setColor(Color.WHITE);
		alpha.setAlpha(90);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);  
		share.setColor(Color.parseColor("#42A3D0"));
		share.setAntiAlias(true);
		share.setStyle(Paint.Style.FILL);
		zhuanfa = new Paint();
		zhuanfa.setColor(Color.parseColor("#79B203"));
		zhuanfa.setAntiAlias(true);
		zhuanfa.setStyle(Paint.Style.FILL);
		fawen = new Paint();
		fawen.setColor(Color.parseColor("#6070E1"));
		fawen.setAntiAlias(true);
		fawen.setStyle(Paint.Style.FILL);
		comment = new Paint();
		comment.setColor(Color.parseColor("#FF91D8"));
		comment.setAntiAlias(true);
		comment.setStyle(Paint.Style.FILL);
		
		line = new Paint();
		line.setStrokeWidth(5);
		line.setColor(Color.WHITE);
		
		font = new Paint();
		font.setTextSize(25);
		font.setColor(Color.parseColor("#A0A0A0"));
		
		alpha = new Paint();
		alpha.setColor(Color.WHITE);
		alpha.setAlpha(90);
	}
	
	/**
	 * Each weight becomes its share of a full circle, 360 * weight / sum: with the defaults angle1
	 * = 360*600/4460 ≈ 48.4, angle2 ≈ 96.9, angle3 ≈ 161.4, angle4 ≈ 53.3. If all weights are
	 * zero, float division yields NaN.
	 */
	public void setAngle(){
		float aAll = a1+a2+a3+a4;
		angle1 = 360*a1/aAll;
		angle2 = 360*a2/aAll;
		angle3 = 360*a3/aAll;
		angle4 = 360*a4/aAll;
	}

	/**
	 * Coordinates use int division before widening to float; for an 800x1000 view the bars span x
	 * 200 to 600 with tops at 200, 350, 500 and 650, each 100 tall with 50-pixel gaps, labels at x
	 * 100, counts at x 626, and text baselines 66 pixels below each bar top.
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		width = this.getWidth();
		height = this.getHeight();
		// Int division: a width of 800 gives r = 266, not 266.67.
		r = width/3;
		
		RectF oval = new RectF(width/4, height/5, 3*width/4,height/5+height/10);
		canvas.drawText("评论", width/8, height/5+height/15, font);
		canvas.drawText("1200", 3*width/4+width/30, height/5+height/15, font);
		// Corner radii are 20 horizontally and 15 vertically.
		canvas.drawRoundRect(oval, 20, 15,comment);

		RectF oval2 = new RectF(width/4, height/5+height*3/20, 3*width/4,height/5+height*5/20);
		canvas.drawRoundRect(oval2, 20, 15,share);
		canvas.drawText("评论", width/8, height/5+height*3/20+height/15, font);
		canvas.drawText("1200", 3*width/4+width/30, height/5+height*3/20+height/15, font);
		
		RectF oval3 = new RectF(width/4, height/5+height*6/20, 3*width/4,height/5+height*8/20);
		canvas.drawRoundRect(oval3, 20, 15,zhuanfa);
		canvas.drawText("评论", width/8, height/5+height*6/20+height/15, font);
		canvas.drawText("1200", 3*width/4+width/30, height/5+height*6/20+height/15, font);
		
		RectF oval4 = new RectF(width/4, height/5+height*9/20, 3*width/4,height/5+height*11/20);
		canvas.drawRoundRect(oval4, 20,15, fawen);
		canvas.drawText("评论", width/8, height/5+height*9/20+height/15, font);
		canvas.drawText("1200", 3*width/4+width/30, height/5+height*9/20+height/15, font);
	}
}
