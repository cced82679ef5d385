/*
 * Builds and shows alert and confirm dialogs, and creates loading dialogs, only when the given
 * context can still host them. Every method does nothing, or returns null, for a null context. For
 * an Activity it checks isDestroyed on API 17 and later and isFinishing before that; any other
 * context is used without a check. The alter overloads create DialogAlert and the submit overloads
 * create DialogSubmit, all with R.style.Dialog, and show them at once, while the two getters
 * return a dialog the caller must show.
 */
package com.teltebex.lili.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltebex.lili.R;
import com.teltebex.lili.fragment.DialogLoadingFM;
import com.teltebex.lili.view.DialogAlert;
import com.teltebex.lili.view.DialogLoading;
import com.teltebex.lili.view.DialogSubmit;

public class DialogUtil {

	/**
	 * This is the most general alert. Title, message, button text, the cancel and touch flags and
	 * the click callback go straight to DialogAlert.
	 */
	public static void alter(Context context, String title, String msg,
			String ok, boolean cancel, boolean touch,
			DialogAlert.ClickCBListener onClickListener) {
		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				// Activity.isDestroyed exists only from API 17, so older versions fall back to
				// isFinishing. That check also rejects an activity that is closing but not yet
				// destroyed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogAlert dialog = new DialogAlert(context, title,
								msg, ok, cancel, touch, onClickListener,
								R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogAlert dialog = new DialogAlert(context, title,
								msg, ok, cancel, touch, onClickListener,
								R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				// A non-Activity context, such as an application or service context, gets no
				// lifecycle check.
				DialogAlert dialog = new DialogAlert(context, title, msg, ok,
						cancel, touch, onClickListener, R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * Same as the previous overload, but with no click callback.
	 */
	public static void alter(Context context, String title, String msg,
			String ok, boolean cancel, boolean touch) {

		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogAlert dialog = new DialogAlert(context, title,
								msg, ok, cancel, touch, null, R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogAlert dialog = new DialogAlert(context, title,
								msg, ok, cancel, touch, null, R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				DialogAlert dialog = new DialogAlert(context, title, msg, ok,
						cancel, touch, null, R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * The cancelable and touch flags are both fixed to true.
	 */
	public static void alter(Context context, String title, String msg,
			String ok) {

		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogAlert dialog = new DialogAlert(context, title,
								msg, ok, true, true, null, R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogAlert dialog = new DialogAlert(context, title,
								msg, ok, true, true, null, R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				DialogAlert dialog = new DialogAlert(context, title, msg, ok,
						true, true, null, R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * A message-only alert: title and button text are passed as null, and both flags are true.
	 */
	public static void alter(Context context, String msg) {

		if (context != null) {
			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogAlert dialog = new DialogAlert(context, null,
								msg, null, true, true, null, R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogAlert dialog = new DialogAlert(context, null,
								msg, null, true, true, null, R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				DialogAlert dialog = new DialogAlert(context, null, msg, null,
						true, true, null, R.style.Dialog);
				dialog.show();
			}
		}

	}

	/**
	 * The most general confirm dialog, with separate callbacks for the confirm and cancel buttons.
	 */
	public static void submit(Context context, String title, String msg,
			String ok, String cancel, boolean canCancel, boolean touchChancel,
			DialogSubmit.ClickCBListener okClickListener,
			DialogSubmit.ClickCBListener cancelClickListener) {
		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogSubmit dialog = new DialogSubmit(context, title,
								msg, ok, cancel, canCancel, touchChancel,
								okClickListener, cancelClickListener,
								R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogSubmit dialog = new DialogSubmit(context, title,
								msg, ok, cancel, canCancel, touchChancel,
								okClickListener, cancelClickListener,
								R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				DialogSubmit dialog = new DialogSubmit(context, title, msg, ok,
						cancel, canCancel, touchChancel, okClickListener,
						cancelClickListener, R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * Like the previous overload, with a null cancel callback.
	 */
	public static void submit(Context context, String title, String msg,
			String ok, String cancel, boolean canCancel, boolean touchChancel,
			DialogSubmit.ClickCBListener okClickListener) {
		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogSubmit dialog = new DialogSubmit(context, title,
								msg, ok, cancel, canCancel, touchChancel,
								okClickListener, null, R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogSubmit dialog = new DialogSubmit(context, title,
								msg, ok, cancel, canCancel, touchChancel,
								okClickListener, null, R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				DialogSubmit dialog = new DialogSubmit(context, title, msg, ok,
						cancel, canCancel, touchChancel, okClickListener, null,
						R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * Title and cancel text are passed as null; only the confirm callback is given.
	 */
	public static void submit(Context context, String msg, String ok,
			boolean canCancel, boolean touchChancel,
			DialogSubmit.ClickCBListener okClickListener) {
		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogSubmit dialog = new DialogSubmit(context, null,
								msg, ok, null, canCancel, touchChancel,
								okClickListener, null, R.style.Dialog);
						dialog.show();
					}
				} else {
					if (!ac.isFinishing()) {
						DialogSubmit dialog = new DialogSubmit(context, null,
								msg, ok, null, canCancel, touchChancel,
								okClickListener, null, R.style.Dialog);
						dialog.show();
					}
				}
			} else {
				DialogSubmit dialog = new DialogSubmit(context, null, msg, ok,
						null, canCancel, touchChancel, okClickListener, null,
						R.style.Dialog);
				dialog.show();
			}
		}
	}

	/**
	 * Returns a new DialogLoadingFM carrying msg under the argument key "msg"; the caller must
	 * show it through a FragmentManager. It returns null for a null context or a destroyed or
	 * finishing Activity, so the result must be null-checked.
	 */
	public static DialogFragment getProgressDialog(Context context, String msg) {

		if (context != null) {
			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						DialogLoadingFM fm = new DialogLoadingFM();
						Bundle arg = new Bundle();
						arg.putString("msg", msg);
						fm.setArguments(arg);
						return fm;
					}
				} else {
					if (!ac.isFinishing()) {
						DialogLoadingFM fm = new DialogLoadingFM();
						Bundle arg = new Bundle();
						arg.putString("msg", msg);
						fm.setArguments(arg);
						return fm;
					}
				}
			} else {
				DialogLoadingFM fm = new DialogLoadingFM();
				Bundle arg = new Bundle();
				arg.putString("msg", msg);
				fm.setArguments(arg);
				return fm;
			}
		}
		return null;
	}

	/**
	 * Returns a new DialogLoading that the caller shows and dismisses. It is null under the same
	 * conditions as in getProgressDialog.
	 */
	public static Dialog getLoadingDialog(Context context, String msg) {

		if (context != null) {

			if (context instanceof Activity) {
				Activity ac = (Activity) context;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!ac.isDestroyed()) {
						return new DialogLoading(context, msg);
					}
				} else {
					if (!ac.isFinishing()) {
						return new DialogLoading(context, msg);
					}
				}
			} else {
				// Any non-null context that is not an Activity always gets a dialog.
				return new DialogLoading(context, msg);
			}
		}
		return null;
	}
}
