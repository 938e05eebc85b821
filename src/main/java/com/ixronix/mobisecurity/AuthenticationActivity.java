/*
 * Locks the app behind a password screen. The unlock button, or a second Enter key in a row on the
 * password field, compares the typed text with the stored password file, and on a match opens the
 * dashboard and closes this screen. The forgot-password link asks the server for a reset through a
 * background task when the device is online, or sends an SMS request when it is not. The task
 * writes its reply into the shared result field, which its completion step then reads to choose
 * the toast.
 */
package com.ixronix.mobisecurity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethodActivity;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

public class AuthenticationActivity extends SherlockActivity implements View.OnClickListener {
	TextView forgot_password_TextView;
	Button unlock_Button;
	EditText enterPassword_EditText;
	Context ctx;
	static AlertDialog alertDialog;
	KeyEvent event;
	/**
	 * Set by the first Enter key and cleared by any other key, so unlocking by keyboard needs two
	 * Enter events with no other key between them.
	 */
	private boolean doubleEnter = false;
	
	/**
	 * Written by the background task and read in onPostExecute; it starts as an empty string
	 * rather than null.
	 */
	String result="";
	private ProgressDialog authProgressDialog;
	
	@SuppressLint("InlinedApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			ctx=this;
			setContentView(R.layout.authenticate_screen);
			
			
			// Pans the window instead of resizing it when the soft keyboard opens, so the password
			// field stays in view.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			 getSupportActionBar().setHomeButtonEnabled(false);
			 
			 getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			 
			 	init();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
		}

	private void init(){
		forgot_password_TextView=(TextView)findViewById(R.id.forgot_pass_textView);
		forgot_password_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					CommonMethods dailog=new CommonMethods();
					// The online check picks the channel: a network request through the task, or
					// else an SMS with the fixed command text to the configured server number.
					if(dailog.isOnlineNonStatic(ctx))	{		
						//call webservice FORGOT PASSWORD
						new ForgotPasswordTask().execute();
					}else{
						String install="M2MFRG";
						CommonMethodActivity.SendMultiPartSms(CommonEnviornment.serverNo, install, ctx);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.forgot_password_via_sms_message), Toast.LENGTH_LONG).show();
					}
					}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		unlock_Button=(Button)findViewById(R.id.submit_button);
		unlock_Button.setOnClickListener(this);
		enterPassword_EditText=(EditText) findViewById(R.id.block_et);
		enterPassword_EditText.setOnClickListener(this);
		//on keyboard ACTION_DONE
		enterPassword_EditText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // For the first Enter event the flag is set and false is returned, so the event
		        // goes on to default handling. For the next one the keyboard is hidden, unlocking
		        // runs, the flag is cleared and the event is consumed.
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||(keyCode == EditorInfo.IME_ACTION_DONE)) {
		        	
		        	//handle double enter press
		        	if(doubleEnter){
		        		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		        		unblockApplication();
		        		doubleEnter=false;
		        		return true;
		        	}else{
		        		doubleEnter=true;
		        	}
		        }else{
		        	doubleEnter=false;
		        }
		        return false;
		    }
		});
	}
	
	public void unblockApplication(){
		//code to hide soft keyboard
		View viewt = this.getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, and this check keeps getWindowToken
		// from being called on null.
		if (viewt != null) {  
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		String readp = CommonMethods.readFile(CommonEnviornment.password_File.toString()).trim();
		readp = enterPassword_EditText.getText().toString();
		
		// matches("") is true only for an empty field, which gets a prompt instead of a
		// comparison.
		if(enterPassword_EditText.getText().toString().matches("")){
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.enter_password), Toast.LENGTH_LONG).show();
		}else{
			// The trimmed input is compared with the password file, which is read again on each
			// attempt. On a match the dashboard starts with a slide animation and this activity
			// finishes, so Back does not return here.
			if(enterPassword_EditText.getText().toString().trim().equals(CommonMethods.readFile(CommonEnviornment.password_File.toString()))){
				try{
					Intent first = new Intent();
					first.setClass(AuthenticationActivity.this, DashboardOptionsActivityNew.class);
					startActivity(first);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					finish();
					finish();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			}
			else{
				// A wrong password clears the field so the next attempt starts empty.
				enterPassword_EditText.setText("");
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_valid_password), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The password field also uses this listener, but only a click on the unlock button leads
		// to unlocking.
		if(v==unlock_Button){
			 try{
				 unblockApplication();
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen with the reverse slide animation and does not unlock.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
		finish();
		}
	
	/**
	 * Background Async task to callForgotPassword task
	 * */
	private class ForgotPasswordTask extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Kept in a field so onPostExecute can dismiss it once the request ends.
			authProgressDialog = ProgressDialog.show(AuthenticationActivity.this, null, "Please Wait...");
		}
		/**
		 * Requests the forgotten password from the server
		 * */
		protected String doInBackground(String... cond) {
			try {
				// Runs off the UI thread. Any exception becomes the text "Exception", which
				// onPostExecute handles like any other reply that is not a success.
				result  = MobiSecurityWebServices.callForgotPassword(ctx);
			} catch (Exception e) {
				e.printStackTrace();
				result ="Exception";
			}
				return result;
			}
		
		/**
		 * After completing background task Dismiss the progress dialog and show the outcome
		 * **/
		protected void onPostExecute(final String resultfinal) {
			authProgressDialog.dismiss();
			// Only a case-insensitive "Success" in the shared field reports the email message. Any
			// other reply shows the server-not-responding toast.
			if(result.equalsIgnoreCase("Success")){
				// This Handler is created on the UI thread, so the toast runs there after the
				// current message completes.
				Handler handler=new Handler();
				handler.post(new Runnable() {
				    public void run() {
				    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.forgot_password_via_email_message), Toast.LENGTH_LONG).show();
				    }
				});
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_not_responding_txt), Toast.LENGTH_LONG).show();
			}
		}
	}

	
}
