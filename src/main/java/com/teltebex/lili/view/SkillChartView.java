/*
 * Draws a horizontal bar chart of labelled scores with a dashed pass-mark line. The constructor
 * reads colours, sizes, marks and optional comma-separated labels and scores from XML attributes.
 * updateView replaces the labels, scores and pass mark at runtime and then requests a redraw.
 * onMeasure splits the measured height into equal rows, one per label, and onDraw paints each
 * row's label, background track and score bar. Labels and scores are paired by list position.
 */
package com.teltebex.lili.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.teltebex.lili.R;

import java.util.ArrayList;
import java.util.List;

public class SkillChartView extends View {
	// 属性
	// 画布大小
	private int  mWidth = 0;
	private int  mHeight = 0;
	// 线底色
	private int mLineBGColor = 0;
	// 达标后之前的颜色
	private int mLinePSColor = 0;
	// 小于达标分数颜色
	private int mLineNOPSColor = 0;
	// 字体颜色
	private int mMarkColor = 0;
	// 满分颜色
	private int mFullColor = 0;
	// 及格分颜色
	private int mPassColor = 0;
	// 字体大小
	private float mMarkSize = 0;
	// 偏移距离
	private float mMarkDisLine = 0;
	//及格线宽度
	private float mPassLineWidth = 5;
	//及格线虚线段长度
	private float mPassLineHeight = 10;
	//及格线虚线间隔
	private float mPassLineInnerHeight = 5;

	//每个线最大宽度
	private float mLineWidth = 0;
	//每个线高度
	private float mLineHeight = 0;
	//及格分数
	private int mPassMark = 0;
	//满分数
	private int mFullMark = 100;
	//及格描述
	private String mPassMarkString = "";

	//条目名
	private ArrayList<String> mMarkStrArr = new ArrayList<String>();
	//条目分数
	private ArrayList<Integer> mMarkScoreArr = new ArrayList<Integer>();

	//各部件画笔
	//线底色
	private Paint mLineBGPaint = new Paint();
	//达标后之前的颜色
	private Paint mLinePSPaint = new Paint();
	//小于达标分数颜色
	private Paint mLineNOPSPaint = new Paint();
	//字体颜色
	private Paint mMarkPaint = new Paint();
	//满分
	private Paint mFullPaint = new Paint();
	//及格分
	private Paint mPassPaint = new Paint();
	//及格线
	private Paint mPassLinePaint = new Paint();
	//及格线
	private Path mPassPath = new Path();


	//条目数量
	private int mMarkNumber = 0;
	//每个条目高度
	private int mInnerHeight = 0;


	// 构造函数
	public SkillChartView(Context context) {
		super(context);
	}

	public SkillChartView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public SkillChartView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		// Attributes missing from XML fall back to zero, except the full mark, which keeps its
		// default of 100, and the pass text, which becomes empty.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkillChartView);
		//背景色
		mLineBGColor = typedArray.getColor(R.styleable.SkillChartView_scv_line_bgcolor, 0);
		mLineBGPaint.setColor(mLineBGColor);
		//达标色
		mLinePSColor = typedArray.getColor(R.styleable.SkillChartView_scv_line_pscolor, 0);
		mLinePSPaint.setColor(mLinePSColor);
		//未达标色
		mLineNOPSColor = typedArray.getColor(R.styleable.SkillChartView_scv_line_nopscolor, 0);
		mLineNOPSPaint.setColor(mLineNOPSColor);
		//条目色
		mMarkColor = typedArray.getColor(R.styleable.SkillChartView_scv_mark_color, 0);
		mMarkPaint.setColor(mMarkColor);
		mMarkPaint.setTextAlign(Paint.Align.LEFT);
		//条目字体大小
		mMarkSize = typedArray.getDimension(R.styleable.SkillChartView_scv_mark_size, 0);
		mMarkPaint.setTextSize(mMarkSize);
		//到方框距离
		mMarkDisLine = typedArray.getDimension(R.styleable.SkillChartView_scv_mark_dis_line,0);
		//满分色
		mFullColor = typedArray.getColor(R.styleable.SkillChartView_scv_full_color, 0);
		mFullPaint.setColor(mFullColor);
		//及格色
		mPassColor = typedArray.getColor(R.styleable.SkillChartView_scv_pass_color, 0);
		mPassPaint.setColor(mPassColor);
		mPassPaint.setTextSize(mMarkSize);
		mPassPaint.setTextAlign(Paint.Align.CENTER);
		//线宽
		mLineWidth = typedArray.getDimension(R.styleable.SkillChartView_scv_line_width,0);
		//线高
		mLineHeight = typedArray.getDimension(R.styleable.SkillChartView_scv_line_height,0);
		//及格线值
		mPassMark = typedArray.getInteger(R.styleable.SkillChartView_scv_pass_mark, 0);
		// The hasValue check keeps mPassMarkString non-null, since onDraw passes it straight to
		// drawText.
		mPassMarkString = typedArray.hasValue(R.styleable.SkillChartView_scv_pass_mark_string) ? typedArray.getString(R.styleable.SkillChartView_scv_pass_mark_string) : "";
		//满分值
		mFullMark = typedArray.getInteger(R.styleable.SkillChartView_scv_full_mark, mFullMark);
		//及格线
		mPassLineWidth = typedArray.getDimension(R.styleable.SkillChartView_scv_pass_line_width, 0);
		mPassLineHeight = typedArray.getDimension(R.styleable.SkillChartView_scv_pass_line_height, 0);
		mPassLineInnerHeight = typedArray.getDimension(R.styleable.SkillChartView_scv_pass_line_innerheight, 0);

		mPassLinePaint.setColor(mPassColor);
		mPassLinePaint.setStyle(Paint.Style.STROKE);
		mPassLinePaint.setStrokeWidth(mPassLineWidth);
		//虚线的样子
		DashPathEffect mEffects = new DashPathEffect(new float[]{mPassLineHeight, mPassLineInnerHeight}, 1);
		mPassLinePaint.setPathEffect(mEffects);

		//抗锯齿
		mMarkPaint.setAntiAlias(true);
		mLineBGPaint.setAntiAlias(true);
		mLinePSPaint.setAntiAlias(true);
		mLineNOPSPaint.setAntiAlias(true);
		mFullPaint.setAntiAlias(true);
		mPassPaint.setAntiAlias(true);
		mPassLinePaint.setAntiAlias(true);

		//条目名和分数
		String skillNameStr = typedArray.getString(R.styleable.SkillChartView_scv_mark_string);
		// A null or empty attribute leaves the list empty, so onDraw then draws only the pass line
		// and its text.
		if (skillNameStr != null && !skillNameStr.isEmpty()) {
			setMarkStrArr(skillNameStr);
		}
		String userScoreStr = typedArray.getString(R.styleable.SkillChartView_scv_score_string);
		if (userScoreStr != null && !userScoreStr.isEmpty()) {
			setMarkScoreArr(userScoreStr);
		}

		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = this.getMeasuredWidth();
		mHeight = this.getMeasuredHeight();
		// 没有条目时不计算条目高度
		if (mMarkNumber > 0) {
			// Integer division: a height of 250 with 3 rows gives rows of 83, leaving 1 pixel
			// unused at the bottom.
			mInnerHeight = mHeight / mMarkNumber;
		}
	}

	private void setMarkStrArr(String skill) {
		String[] skills = skill.split(",") ;
		mMarkStrArr.clear();
		for (String skillstring : skills) {
			mMarkStrArr.add(skillstring);
		}
		mMarkNumber = skills.length;
		// When called from the constructor, mHeight is still 0, so the row height stays 0 until
		// onMeasure recomputes it.
		mInnerHeight = mHeight / mMarkNumber;
	}

	private void setMarkStrArr(List<String> skillArry) {
		mMarkStrArr.clear();
		for (String skill : skillArry) {
			mMarkStrArr.add(skill);
		}
		mMarkNumber = skillArry.size();
		mInnerHeight = mHeight / mMarkNumber;
	}

	private void setMarkScoreArr(String score) {
		String[] scoreArr = score.split(",") ;
		mMarkScoreArr.clear();
		for (String scoreString : scoreArr) {
			// Pieces are not trimmed, so "80, 90" throws NumberFormatException on " 90", failing
			// the constructor or updateView.
			mMarkScoreArr.add(Integer.valueOf(scoreString));
		}
	}

	private void setMarkScoreArr(List<Integer> scores) {
		mMarkScoreArr.clear();
		for (int score : scores) {
			mMarkScoreArr.add(Integer.valueOf(score));
		}
	}

	/**
	 * The row height is recomputed from the last measured height, and invalidate schedules onDraw
	 * with the new values.
	 */
	public void updateView(String skill, String score, int pass) {
		setMarkStrArr(skill);
		setMarkScoreArr(score);
		mPassMark = pass;
		invalidate();
	}

	public void updateView(List<String> markStrArr, List<Integer> markScoreArr, int pass) {
		setMarkStrArr(markStrArr);
        setMarkScoreArr(markScoreArr);
		mPassMark = pass;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int i = 1;
		// Tracks and bars span the full measured width, replacing the width read from attributes,
		// so scores scale against the view width.
		mLineWidth = mWidth;

		//画条目和底
		for (String markString : mMarkStrArr) {
			//条目
			canvas.drawText(markString, 0, i*mInnerHeight - mLineHeight - mMarkDisLine, mMarkPaint);
			//底
			canvas.drawRect(0, i*mInnerHeight - mLineHeight,
					mLineWidth, i*mInnerHeight , mLineBGPaint);
			// i counts rows from 1, so i*mInnerHeight is the row's bottom edge; the track is the
			// mLineHeight strip above it, and the label baseline sits mMarkDisLine above the
			// track.
			i ++;
		}

		//画及格线,文字
		canvas.drawText(mPassMarkString, mPassMark*mLineWidth/mFullMark, mInnerHeight - mLineHeight - mMarkDisLine, mPassPaint);
		// Clears the previous draw's segment; without this, each redraw would add another line to
		// the path.
		mPassPath.reset();
		// x = pass * width / full mark; with pass 60, width 500 and full mark 100 the line sits at
		// x 300. It runs from the first track's top to the view's bottom.
		mPassPath.moveTo(mPassMark*mLineWidth/mFullMark, mInnerHeight - mLineHeight);
		mPassPath.lineTo(mPassMark*mLineWidth/mFullMark, mHeight);
		canvas.drawPath(mPassPath, mPassLinePaint);

		//画分数
		i = 1;
		for (int score : mMarkScoreArr) {
			//数值
			if (score > 0) {
				// A score equal to the pass mark counts as passing; zero or negative scores draw
				// no bar, leaving only the track.
				if (score >= mPassMark) {
					canvas.drawRect(0, i*mInnerHeight - mLineHeight,
							score * mLineWidth/mFullMark, i*mInnerHeight , mLinePSPaint);
					} else {
					canvas.drawRect(0, i*mInnerHeight - mLineHeight,
							score * mLineWidth/mFullMark, i*mInnerHeight , mLineNOPSPaint);
				}
			}
			i ++;
		}
	}

}
