/*
 * Offers Weibo login, QQ login or cancelling in a list dialog and passes the choice to the host
 * activity through LoginDialogFragmentListener, captured in onAttach.
 */
package com.vellezo.beautyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LoginDialogFragment extends DialogFragment {
 
	public interface LoginDialogFragmentListener {
		public void onClickSinaLogin(DialogFragment dialog);
		public void onClickQQLogin(DialogFragment dialog);
		public void onClickCancel(DialogFragment dialog);
	}
	
	/**
	 * Stays null when the host activity does not implement the interface.
	 */
	LoginDialogFragmentListener mListener;

	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Verify that the host activity implements the callback interface
	        try {
	            mListener = (LoginDialogFragmentListener) activity;
	        } catch (ClassCastException e) {
	            // The activity doesn't implement the interface; ignored
	        }
	    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only list taps report; dismissing the dialog without a tap calls no listener method.
		final CharSequence[] items = {"新浪微博登陆","QQ帐号登陆","还是算了"};
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("登陆才可以留言哦")
               .setItems(items, new DialogInterface.OnClickListener() {
            		@Override
					public void onClick(DialogInterface dialog, int which) {
            			// which is the tapped item's position in items, so the branches must keep
            			// the items' order: 0 Weibo, 1 QQ, 2 cancel.
            			if(which==0){
            				mListener.onClickSinaLogin(LoginDialogFragment.this);
            			}else if(which==1){
            				mListener.onClickQQLogin(LoginDialogFragment.this);
            			}else if(which==2){
            				mListener.onClickCancel(LoginDialogFragment.this);
            			}
					}
               });
      // Create the AlertDialog object and return it
      return builder.create();
    }
}
