/*
 * Shows a non-cancellable prompt with retry and cancel buttons for permission handling. onCreate
 * fills the message, title and button labels from string resources named "game_*" in the host
 * package when they exist, otherwise from this library's own strings. Each button calls the
 * matching method on the static BaseActivity.permissionlistener and then dismisses. Text given
 * through setText before showing is stored but is not applied in onCreate.
 */
package com.android.m6.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.BaseActivity;
import com.quadeno.mb.sdk.R;

public class PermissionDialog extends Dialog{

	/**
	 * Set only by the Activity constructor; the other constructors leave it null and onCreate
	 * falls back to getContext().
	 */
	Activity act = null;
    private TextView txtvMessage;
    private Button btnRetry;
    private Button btnCancel;
    private String message;
	public PermissionDialog(Activity context) {
		super(context);
		act = context;
	}

	public PermissionDialog(Context context, int theme) {
		super(context, theme);

	}

	protected PermissionDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public void setText(int resourceID)
    {
        setText(this.getContext().getString(resourceID));
    }

    /**
     * Writes to the view once it exists; before onCreate the value only goes into message.
     */
    public void setText(String message)
    {
        if (txtvMessage != null)
        {
            txtvMessage.setText(message);
        }
        else
        {
            this.message = message;
        }
    }
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        setContentView(R.layout.mto_permission_popup_activity);

	        // Back key and outside touches are disabled, so only retry or cancel closes the
	        // prompt.
	        this.setCancelable(false);
	        this.setCanceledOnTouchOutside(false);
	        this.getWindow().setBackgroundDrawableResource(
	                android.R.color.transparent);

	        txtvMessage = (TextView) findViewById(R.id.permission_context);
	        TextView tvtitle= (TextView) findViewById(R.id.txtvTitle);
	        btnRetry = (Button) findViewById(R.id.btnRetry);
	        btnCancel = (Button) findViewById(R.id.btnCancel);
	        // The local act shadows the field so the lookups below always have a non-null context.
	        Context act = this.act != null ? this.act : getContext();
	        try {
			// getIdentifier returns 0 when the host package defines no string with that name, so a
			// host app overrides the text just by defining game_permission_context; otherwise the
			// library string is used.
			int data = act.getResources().getIdentifier("game_permission_context","string", act.getPackageName());
				if(data != 0) txtvMessage.setText(act.getResources().getString(data));
				else txtvMessage.setText((act.getResources().getString(R.string.permission_context)));
				data = act.getResources().getIdentifier("game_title_header_permission","string", act.getPackageName());
				if(data != 0) tvtitle.setText(act.getResources().getString(data));
				else tvtitle.setText((act.getResources().getString(R.string.title_header_permission)));
				data = act.getResources().getIdentifier("game_text_cancel_permission","string", act.getPackageName());
				if(data != 0) btnCancel.setText(act.getResources().getString(data));
				else btnCancel.setText((act.getResources().getString(R.string.text_cancel_permission)));
				data = act.getResources().getIdentifier("game_text_retry_permission","string", act.getPackageName());
				if(data != 0) btnRetry.setText(act.getResources().getString(data));
				else btnRetry.setText((act.getResources().getString(R.string.text_retry_permission)));

			}catch(Exception e){
				// An exception here is logged and stops the remaining lookups; labels already set
				// keep their new text and the rest keep the layout's defaults.
				Log.d("VNG_LOG", String.valueOf(e.getMessage()));
			}
	        
	        btnRetry.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	 // The static listener must be set before the user presses retry; it is called
	            	 // before the dialog closes.
	            	 BaseActivity.permissionlistener.onRetry();
	                dismiss();
	            }
	        });
	        
	        btnCancel.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	 // Cancel follows the same order as retry: notify the listener, then dismiss.
	            	 BaseActivity.permissionlistener.onCancel();
	                dismiss();
	            }
	        });
	    }
	

}
