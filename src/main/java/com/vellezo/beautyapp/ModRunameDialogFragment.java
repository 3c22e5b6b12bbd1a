/*
 * Edits a name, a description and a color chosen from a fixed palette of 21 swatches. The host
 * sets myuname, myudesc and myucolor before showing; onCreateDialog prefills the text fields,
 * moves the current color to the front and highlights it. Tapping a swatch sets myucolor and moves
 * an orange highlight between wrappers; submit copies the text back into the public fields and
 * calls onClickSaveProfile, where the host reads them.
 */
package com.vellezo.beautyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ModRunameDialogFragment extends DialogFragment {

	public interface ModRunameDialogFragmentListener {
		public void onClickSaveProfile(ModRunameDialogFragment dialog);
	}

	/**
	 * These fields carry input before the dialog shows and output once submit reaches the
	 * listener.
	 */
	public String myuname = "";
	public String myudesc = "";
	public String myucolor = "";
	public View thev;
	/**
	 * Swatches in palette order, so an index from a tag or lastselected maps both to a color and
	 * to its view.
	 */
	public ArrayList<View> arr_v;
	/**
	 * Starts at 0 because the current color sits first and its wrapper gets the initial highlight.
	 */
	public int lastselected = 0;

	ModRunameDialogFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			mListener = (ModRunameDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface; ignored
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		arr_v = new ArrayList<View>();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View v = inflater.inflate(R.layout.dialog_modprofile, null);
		// Kept so the submit handler can find the text fields later.
		thev = v;
		EditText uname = (EditText) v.findViewById(R.id.modruname_runame);
		EditText udesc = (EditText) v.findViewById(R.id.modudesc_udesc);
		uname.setText(myuname);

		udesc.setText(myudesc);

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mod_colordiv);

		final ArrayList<String> arr_color = new ArrayList<String>();
		arr_color.add("#b02a59");
		arr_color.add("#bb231f");
		arr_color.add("#c02d18");

		arr_color.add("#b14f31");
		arr_color.add("#f8401e");
		arr_color.add("#ea3b62");
		arr_color.add("#60148A");
		arr_color.add("#a21118");

		arr_color.add("#82223e");
		arr_color.add("#3134b1");
		arr_color.add("#19532c");

		arr_color.add("#dd3e78");
		arr_color.add("#d23f6c");
		arr_color.add("#9c3175");
		arr_color.add("#613e5a");

		arr_color.add("#743445");
		arr_color.add("#5b0f35");

		arr_color.add("#125d92");
		arr_color.add("#06804B");
		arr_color.add("#500050");
		arr_color.add("#7f5a0a");

		// move the current color to the first (preselected) position
		for (int c = 0; c < arr_color.size(); c++) {
			String tmp = arr_color.get(c);
			if (tmp.equals(myucolor)) {
				arr_color.set(c, arr_color.get(0));
				arr_color.set(0, myucolor);
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Converts dp to pixels by scaling with display density and truncating: at density 2.0,
		// 65, 45 and 5 dp become 130, 90 and 10 px.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
				metrics);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				metrics);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				metrics);

		for (int c = 0; c < arr_color.size(); c++) {
			LinearLayout wrapper = new LinearLayout(getActivity());
			ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(
					width, height);
			wrapper.setLayoutParams(llp);

			View swatch = new View(getActivity());
			// The inner view fills its wrapper except for the margin, and the wrapper's background
			// shows there as a border.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(margin, margin, margin, margin);
			swatch.setLayoutParams(lp);
			swatch.setBackgroundColor(Color.parseColor(arr_color.get(c)));
			// The index travels as a string tag and is parsed back in the click handler.
			swatch.setTag(String.valueOf(c));
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					String tag = (String) clicked.getTag();
					int idx = Integer.parseInt(tag);
					String color = arr_color.get(idx);
					myucolor = color;

					// The old highlight is cleared before the new one is set, so tapping the
					// selected swatch again leaves it orange.
					LinearLayout oldwrapper = (LinearLayout) arr_v.get(lastselected)
							.getParent();
					oldwrapper.setBackgroundColor(Color.parseColor("#FFFFFF"));

					LinearLayout newwrapper = (LinearLayout) clicked.getParent();
					newwrapper.setBackgroundColor(Color.parseColor("#F5B50D"));

					lastselected = idx;
				}
			});
			arr_v.add(swatch);
			wrapper.addView(swatch);
			if (c == 0) {
				wrapper.setBackgroundColor(Color.parseColor("#F5B50D"));
			} else {
				wrapper.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			ll.addView(wrapper);
		}

		builder.setTitle("修改信息")
				.setView(v)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText uname = (EditText) thev
								.findViewById(R.id.modruname_runame);
						EditText udesc = (EditText) thev
								.findViewById(R.id.modudesc_udesc);
						// Text is read only on submit; cancelling leaves myuname and myudesc as
						// set, though myucolor already holds any tapped color.
						myuname = uname.getText().toString();
						myudesc = udesc.getText().toString();
						
						mListener.onClickSaveProfile(ModRunameDialogFragment.this);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ModRunameDialogFragment.this.getDialog().cancel();
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
