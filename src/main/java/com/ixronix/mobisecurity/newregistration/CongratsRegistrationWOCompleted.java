/*
 * Final screen of the registration path that leads to recipient setup. The Continue button hides
 * any open keyboard, opens AddRecipentsActivity and finishes this activity with a slide-left
 * animation. The back key and home arrow are disabled, leaving Continue as the single exit.
 */
package com.ixronix.mobisecurity.newregistration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.registration.AddRecipentsActivity;

public class CongratsRegistrationWOCompleted extends SherlockActivity implements
View.OnClickListener{
	
	Button Continue_Button;
	Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			
			ctx = this;
			setContentView(R.layout.congratulation_mobile_reg_complete_screen);
			
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			
			init();
		
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void init()
	{
		try{
			
			Continue_Button = (Button) findViewById(R.id.continu);
			Continue_Button.setOnClickListener(this);

		}catch(Exception e){
			
			e.printStackTrace();
		
		}
		
	}
	
	public void onClick(View view) {

		// Only the continu id is handled; clicks from any other view are ignored.
		switch (view.getId()) {

		case R.id.continu:
			try {
				Validate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void Validate() {

		// getCurrentFocus returns null when nothing has focus, so the keyboard is hidden only when
		// a focused view gives a window token.
		if (getCurrentFocus() != null) {

			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		try {

			Intent intent = new Intent();
			intent.setClass(CongratsRegistrationWOCompleted.this, AddRecipentsActivity.class);

			startActivity(intent);
			// Finishing drops this screen from the back stack, so back on AddRecipentsActivity
			// does not show this congratulation again.
			finish();
			// Placed after startActivity and finish, so the change uses the
			// slide-in-right/slide-out-left pair.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onBackPressed(){
		// Back navigation is disabled on this screen.
	}

}
