package com.vellezo.beautyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Two-item list dialog for a shot. The host activity receives the choice through
 * DelShotDialogFragmentListener.
 */
public class DelShotDialogFragment extends DialogFragment {
 
	public interface DelShotDialogFragmentListener {
		public void onClickDelShot(DialogFragment dialog);
		public void onClickCancel(DialogFragment dialog);
	}
	
	DelShotDialogFragmentListener mListener;

	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Verify that the host activity implements the callback interface
	        try {
	            // The host activity itself is stored as the listener, so the host must implement
	            // the interface.
	            mListener = (DelShotDialogFragmentListener) activity;
	        } catch (ClassCastException e) {
	            // The activity doesn't implement the interface; ignored
	        }
	    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CharSequence[] items = {"删除这个日记","还是算了"};
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选项")
               .setItems(items, new DialogInterface.OnClickListener() {
            		@Override
					public void onClick(DialogInterface dialog, int which) {
            			// The indexes follow the order of items: 0 is delete, 1 is cancel.
            			// Reordering items means changing these checks. Tapping a list item also
            			// dismisses the dialog.
            			if(which==0){
            				mListener.onClickDelShot(DelShotDialogFragment.this);
            			}else if(which==1){
            				mListener.onClickCancel(DelShotDialogFragment.this);
            			}
					}
               });
      // Create the AlertDialog object and return it
      return builder.create();
    }
}
