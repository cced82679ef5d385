package com.teltebex.lili.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs (DialogAlert, DialogSubmit): a plain Dialog built with a theme, plus
 * the callback type their buttons call.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Called when a dialog button is clicked, before the dialog dismisses.
	 */
	public interface IClickCBListener {
		void callback();
	}
}
