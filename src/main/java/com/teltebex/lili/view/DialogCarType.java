/*
 * A dialog holding a radio group of car types. It preselects the button whose view id matches
 * cartype, then reports the id of whichever button the user checks to a CarTypeListener and
 * closes.
 */
package com.teltebex.lili.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltebex.lili.R;

public class DialogCarType extends Dialog{

	private CarTypeListener listener;
	private int cartype;
	public DialogCarType(Context context, int cartype) {
		super(context);
		this.cartype=cartype;
	}

	 protected DialogCarType(Context context, int cartype,boolean flag, DialogInterface.OnCancelListener listenter) {
	        super(context, flag, listenter);
	       this.cartype=cartype;
	 }
		

	 public DialogCarType(Context context, int cartype, int defStyle) {
	        super(context, defStyle);
	       this.cartype=cartype;
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cartype);
		
		// cartype is compared with radio-button view ids; any other value leaves nothing checked.
		switch (cartype) {
		case R.id.rad_shoudong:
			
			RadioButton rad_shoudong=(RadioButton)findViewById(R.id.rad_shoudong);
			rad_shoudong.setChecked(true);
			break;
		case R.id.rad_zidong:
			RadioButton rad_zidong=(RadioButton)findViewById(R.id.rad_zidong);
			rad_zidong.setChecked(true);
			break;

		default:
			break;
		}
		// The listener is attached after the preselection, so setting the initial check does not
		// fire it.
		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// With no listener set, a selection is neither reported nor closes the dialog.
				if(listener!=null) {
					listener.carType(group.getCheckedRadioButtonId());
				    dismiss();
				}
			}
		});
	}

	/**
	 * Must be set before the user picks an option; only one listener is kept.
	 */
	public void setCarTypeListener(CarTypeListener listener){
		this.listener=listener;
	}
	public interface CarTypeListener{
		
		public void carType(int cartypeId);
	}
}
