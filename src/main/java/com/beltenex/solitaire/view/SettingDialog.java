/*
 * Builds a themed dialog with a title, up to two buttons and an optional custom body, shown full
 * screen from KitKat on. The Builder collects texts resolved from resource ids, plus listeners and
 * a view. create inflates the layout, fills it and returns the dialog without showing it. A button
 * with no text is hidden. A click on a button with a listener calls that listener with the dialog
 * and the matching button constant, leaving dismissal to the listener.
 */
package com.beltenex.solitaire.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenex.solitaire.R;

public class SettingDialog extends Dialog {

	public static class Builder {
		private String title, message;
		private String positiveText;
		private String negativeText;
		private Context context;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * getText returns a CharSequence, so the cast holds only for plain-text resources; styled
		 * text would throw ClassCastException.
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}


		public Builder setPositiveButton(int positiveRes,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveRes);
			this.positiveListener = listener;
			return this;
		}
		
		/**
		 * create adds this view to the dialog body; a later setCustomViewLayout replaces it.
		 */
		public Builder setCustomView(View view){
		this.customView=view;
		return this;
		}
		
		

		// 创建一个SettingDialog
		public SettingDialog create() {
			// 获取LayoutInflater对象
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 实例化SettingDialog
			final SettingDialog dialog = new SettingDialog(context,
					R.style.dialog_setting_base);
			// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			View layout = inflater
					.inflate(R.layout.dialog_setting, null);
      
			((TextView) layout.findViewById(R.id.title)).setText(title);
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);

			}
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);

				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);

			}
			// No Builder setter assigns message, so a custom view, when set, replaces everything
			// in the content area and fills its width.
			if (message != null) {
				((TextView) layout.findViewById(R.id.dialog_message))
			     .setText(message);
			} else if (customView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(customView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// 将布局设置给Dialog
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * Inflated with no parent, so the layout root's own layout params are dropped and create
		 * applies MATCH_PARENT by WRAP_CONTENT instead.
		 */
		public Builder setCustomViewLayout(int layoutId){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView=inflater.inflate(layoutId, null);
			return this;
		}
		public Builder setNegativeButton(int negativeRes,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeRes);
			this.negativeListener = listener;
			return this;
		}

	}
	public SettingDialog(Context context, int theme) {
		
		super(context, theme);
	}
	
	/**
	 * Runs from onCreate, so the flag is set before the window first appears.
	 */
	private void applyFullscreen(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 

			}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		applyFullscreen();
	}
  
}
