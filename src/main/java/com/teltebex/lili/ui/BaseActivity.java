/*
 * A base activity that hides the keyboard on touches, reports resume and pause to analytics, and
 * offers fragment navigation helpers. Each helper tags a fragment with its class name and uses
 * that same name for back-stack entries. getFragment, getFragMentByClass and findFragMentByClass
 * rely on this to find an existing instance by class. curren records the tag of the fragment last
 * shown through these helpers. Every transaction is committed with commitAllowingStateLoss, so it
 * may run after state is saved.
 */
package com.teltebex.lili.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.teltebex.lili.tool.KeyboardUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类父类ui
 */
@SuppressLint("NewApi")
public class BaseActivity extends BaseFragmentUI {
	/**
	 * Null until addFragment, replaceFragment, myreplaceFragment or setCurren assigns it. Holds a
	 * class name, matching the tags used below.
	 */
	private String curren;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard helper sees each event first, but the event is still dispatched normally
		// and its result returned.
		KeyboardUtil.hide(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * Fragment 切换
	 */
	public void startFragment(int resId, Class clas) {
		// getFragment may return an instance already registered under this class's tag instead of
		// a new one. Nothing is hidden, so the new fragment is added over the existing content.
		Fragment fragment = getFragment(clas);
		addFragment(resId, fragment, null);
	}

	public void startFragment(int resId, Class clas, Bundle budle) {
		Fragment fragment = getFragment(clas);
		// A null bundle leaves arguments untouched, so a reused fragment keeps the arguments it
		// had.
		if (budle != null) {
			fragment.setArguments(budle);
		}
		addFragment(resId, fragment, null);
	}

	/*返回栈保持*/
	public void startFragment(int resId, Class clas, Bundle budle, Fragment hideFM) {
		// hideFM is hidden in the same transaction as the add. It stays attached, and popping this
		// back-stack entry shows it again.
		Fragment fragment = getFragment(clas);
		if (budle != null) {
			fragment.setArguments(budle);
		}
		addFragment(resId, fragment, hideFM);
	}

	public void addFragment(int resId, Fragment fragment, Fragment hideFM) {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (hideFM != null) {
			transaction.hide(hideFM);
		}
		// The entry name and the tag are both the class name, which is what the lookup methods
		// search by.
		transaction.addToBackStack(fragment.getClass().getName());
		transaction.add(resId, fragment, fragment.getClass().getName());
		transaction.addToBackStack(fragment.getClass().getName());
		curren = fragment.getClass().getName();
		/* 可能会state丢失 */
		transaction.commitAllowingStateLoss();
	}

	public void replaceFragment(int resId, Fragment fragment) {
		curren = fragment.getClass().getName();
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Replace without addToBackStack: the fragments in the container are removed, and Back
		// cannot bring them back.
		transaction.replace(resId, fragment, curren);
		/* 可能会state丢失 */
		transaction.commitAllowingStateLoss();
	}

	public void myreplaceFragment(int resId, Fragment fragment) {
		curren = fragment.getClass().getName();
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Unlike replaceFragment, this records the replace on the back stack, so popping it
		// restores the fragments that were replaced.
		transaction.addToBackStack(fragment.getClass().getName());
		transaction.replace(resId, fragment, curren);
		/* 可能会state丢失 */
		transaction.commitAllowingStateLoss();
	}

	public String getCurren() {
		return curren;
	}

	public void setCurren(String curren) {
		this.curren = curren;
	}

	public Fragment getFragMentByClass(Class clas) {
		// Returns null when no fragment carries this class's tag.
		return this.getSupportFragmentManager().findFragmentByTag(clas.getName());
	}

	public boolean findFragMentByClass(Class clas) {
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(clas.getName());
		if (fragment != null) {
			return true;
		}
		return false;
	}

	public Fragment getFragment(Class clas) {
		// Looking up the tag first keeps at most one instance per class reachable through these
		// helpers. Creation by reflection needs a public no-argument constructor. On failure the
		// exception is printed and null is returned.
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(clas.getName());
		if (fragment == null) {
			try {
				fragment = (Fragment) Class.forName(clas.getName()).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}

	/**
	 * 后退栈弹出，FragmentManager 如果为空，则则为 this.getSupportFragmentManager();
	 * 如果不为空，则为当前使用FM，即当前FM
	 */
	public void backPopStack(FragmentManager fm) {
		// Null means the activity's own manager. Pass a child manager to pop a nested stack
		// instead. popBackStack is asynchronous.
		if (fm == null) {
			this.getSupportFragmentManager().popBackStack();
		} else {
			fm.popBackStack();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so analytics sees each visible period of the activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected boolean activeCheck() {
		// isDestroyed exists only from API 17 (JELLY_BEAN_MR1). Older versions fall back to
		// isFinishing. Returns false once the activity is gone or closing, so callers can skip UI
		// work.
		if (this == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && isFinishing())) {
			return false;
		}
		return true;
	}
}
