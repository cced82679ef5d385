/*
 * Base class for the app's fragments, with helpers for adding, replacing and looking up fragments
 * and for popping the back stack. Fragments are found and tagged by their class name. Pending HTTP
 * requests tied to the activity are cancelled when the fragment is destroyed.
 */
package com.teltebex.lili.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.teltebex.lili.tool.HttpClientUtil;

public abstract class BaseFragment extends Fragment {
	/**
	 * fragmentTransaction添加fragment
	 */
	public void startFranment(FragmentManager fm, int viewId,
			Class fragmentClass) {
		// An existing instance tagged with the class name is reused before a new one is created.
		Fragment fg = getFragment(fm, fragmentClass);
		addFragment(fm, viewId, fg);

	}

	/**
	 * 添加fragment，隐藏当前fragment并加入回退栈
	 */
	public void addFragment(FragmentManager fm, int layoutId, Fragment fg) {
		FragmentTransaction ft = fm.beginTransaction();
		// The tag and the back-stack name are both the class name, which is what getFragment looks
		// up; hiding this fragment lets a back press show it again.
		ft.add(layoutId, fg, fg.getClass().getName());
		ft.hide(this);
		ft.addToBackStack(fg.getClass().getName());
		ft.commitAllowingStateLoss();
	}
	public void replaceFragment(FragmentManager fm, int layoutId, Fragment fg) {
		FragmentTransaction ft = fm.beginTransaction();
		// A random suffix gives every replaced fragment a distinct tag, so getFragment will not
		// find it by class name.
		ft.replace(layoutId, fg, fg.getClass().getName() + Math.random());
		ft.commitAllowingStateLoss();
	}

	/**
	 * findflagment by tag，不存在则新建
	 */
	public Fragment getFragment(FragmentManager fm, Class fragmentClass) {
		Fragment fg = fm.findFragmentByTag(fragmentClass.getName());
		if (fg == null) {
			try {
				// Reflection needs a public no-argument constructor; if creation fails, the stack
				// trace is printed and null is returned.
				fg = (Fragment) Class.forName(fragmentClass.getName())
						.newInstance();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return fg;
	}

	/**
	 * popBackStack
	 */
	public void backPopStack(FragmentManager fm) {
		// A null manager falls back to the one that owns this fragment.
		if (fm == null) {
			getFragmentManager().popBackStack();
		} else {
			fm.popBackStack();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpClientUtil.cancle(getActivity());
	}
	/**
	 * 检测其是否可用
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected boolean activeCheck() {
		// On API 17 and above the activity must not be destroyed; on older versions it must not be
		// finishing.
		return getActivity() != null
				&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !getActivity().isDestroyed()
						: !getActivity().isFinishing());
	}
}
