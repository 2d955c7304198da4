/*
 * Builds a themed dialog with a title, up to three buttons and an optional custom body, shown full
 * screen from KitKat on. The Builder takes the title as plain text and the button texts from
 * resource ids, along with their listeners and a view. create inflates the three-button layout,
 * fills it and returns the dialog without showing it. The neutral, positive and negative buttons
 * are each hidden when they have no text. Otherwise a click calls the listener, if one is set,
 * with the dialog and the matching button constant.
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

public class ThreeButtonDialog extends Dialog {

	public static class Builder {
		private String title, message;
		private String positiveText;
		private String neutralText;
		private String negativeText;
		private Context context;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;
		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

	   /**
	    * Takes the text as given; if never called, the title view gets null, which TextView shows
	    * as empty.
	    */
	   public Builder setTitle(String title){
		   this.title=title;
		   return this;
	   }

		public Builder setPositiveButton(int positiveRes,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveRes);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * getText returns a CharSequence, so the cast holds only for plain-text resources; styled
		 * text would throw ClassCastException.
		 */
		public Builder setNeutralButton(int neuRes,
				DialogInterface.OnClickListener listener) {
			this.neutralText = (String) context.getText(neuRes);
			this.neutralListener = listener;
			return this;
		}

		public Builder setCustomView(View view) {
			this.customView = view;
			return this;
		}

		// 创建一个ThreeButtonDialog
		public ThreeButtonDialog create() {
			// 获取LayoutInflater对象
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 实例化ThreeButtonDialog
			final ThreeButtonDialog dialog = new ThreeButtonDialog(context,
					R.style.dialog_setting_base);
			// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			View layout = inflater.inflate(R.layout.dialog_setting2, null);

			((TextView) layout.findViewById(R.id.title)).setText(title);
			// Every button is wired the same way, and a click only calls the listener, so the
			// dialog stays open unless that listener dismisses it.
			if (neutralText != null) {
				((Button) layout.findViewById(R.id.neuButton))
						.setText(neutralText);
				if (neutralListener != null) {
					((Button) layout.findViewById(R.id.neuButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									neutralListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				layout.findViewById(R.id.neuButton).setVisibility(View.GONE);

			}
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
			// No Builder setter assigns message, so a set custom view always takes this branch and
			// replaces the content area's children.
			if (message != null) {
				((TextView) layout.findViewById(R.id.dialog_message))
						.setText(message);
			} else if (customView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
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

		public Builder setNegativeButton(int negativeRes,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeRes);
			this.negativeListener = listener;
			return this;
		}

	}

	/**
	 * create passes its own theme; direct callers supply theirs.
	 */
	public ThreeButtonDialog(Context context, int theme) {

		super(context, theme);
	}

	/**
	 * Applies only on KitKat and later, and runs from onCreate, before the window first appears.
	 */
	private void applyFullscreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyFullscreen();
	}

}
