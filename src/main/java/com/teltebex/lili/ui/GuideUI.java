/*
 * Shows four guide layouts in a ViewPager with one dot per page, and leaves from the last page's
 * img_go to login or the student screen. Each layout is inflated once, and the adapter adds and
 * removes those same view instances, so a page's views are reused when paged back to.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页
 */
public class GuideUI extends BaseUI {
	/**
	 * Its length sets the number of pages and of dots.
	 */
	private final int[] pages = {R.layout.guide_01, R.layout.guide_02, R.layout.guide_03, R.layout.guide_04};
	private List<View> views = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guide);
		initView();
	}

	private void initView() {
		LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
		dots = new ImageView[pages.length];
		for (int i = 0; i < pages.length; i++) {
			views.add(getLayoutInflater().inflate(pages[i], null));
			dots[i] = new ImageView(this);
			// Padding here is in pixels, not dp.
			dots[i].setPadding(8, 0, 8, 0);
			group.addView(dots[i]);
		}
		// The last layout, guide_04, must contain img_go.
		views.get(pages.length - 1).findViewById(R.id.img_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored user id that is null or empty sends the user to LoginUI.
				if (TextUtils.isEmpty(UserData.getUserId(GuideUI.this))) {
					startActivity(new Intent(GuideUI.this, LoginUI.class));
				} else {
					startActivity(new Intent(GuideUI.this, StudentUI.class));
				}
				// Finishing removes the guide from the back stack.
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page views themselves serve as the keys instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the first dot is lit here.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.circle_curr : R.drawable.circle_normal);
		}
	}
}
