/*
 * Collects a nominee name, a relationship and two birth dates. The views and the chosen
 * relationship sit in public static fields, so another screen can read them after this one hands
 * over. onCreate stores this instance in cntxofParent first, then hides Up and lets init wire the
 * views. From then on every tap goes through onClick: either date field opens a date picker,
 * Submit runs Validate, and Cancel slides back and finishes. Validate checks only the name and the
 * relationship, so the dates may stay empty.
 */
package com.ixronix.mobisecurity.withinsurance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.util.Calendar;

/**
 * Nominee form of the insurance registration. Checks the name and relationship as
 * NomineeChangeActivity does, then opens NomineeInsuranceVerifyActivity, which reads the static
 * fields below and finishes this screen through cntxofParent once the server accepts them.
 */
public class NomineeInsuranceActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Static, so it holds whichever instance ran onCreate last, not necessarily the screen now
	 * showing.
	 */
	public static Context cntxofParent;
	public static EditText nominee_name_EditText;
	public static TextView user_birth_date_EditText, birth_date_EditText;
	/**
	 * Static and starting as "", so it keeps the last spinner choice after this screen closes,
	 * until the spinner reports a new selection.
	 */
	public static String Select_relationship_Spinner_String = "";
	Spinner relationship_Spinner;
	Button Submit_Button, Cancel_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Set before the layout work, so the field points at this screen even if a later step
			// throws into the catch below.
			cntxofParent = this;
			setContentView(R.layout.nominee_insurance_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			// Must follow setContentView, because every findViewById in init needs the inflated
			// layout.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			nominee_name_EditText = (EditText) findViewById(R.id.nominee_name_et);
			user_birth_date_EditText = (TextView) findViewById(R.id.user_birth_date_et);
			// The dates are TextViews that open a picker when tapped; they are never typed in.
			user_birth_date_EditText.setOnClickListener(this);
			birth_date_EditText = (TextView) findViewById(R.id.nominee_birth_date_et);
			birth_date_EditText.setOnClickListener(this);

			relationship_Spinner = (Spinner) findViewById(R.id.relationship_spinner);
			// The closed spinner uses the app's item layout, while the open list uses the
			// platform's dropdown layout set on the next line.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item,
					getResources().getStringArray(R.array.select_relationship_items_array));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			relationship_Spinner.setAdapter(adapter);
			relationship_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					hideKeyboard();
					// The text of the item is stored, not its position; Validate treats the
					// "Relationship" entry as no choice.
					Select_relationship_Spinner_String = relationship_Spinner.getSelectedItem().toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			Submit_Button = (Button) findViewById(R.id.submit_btn);
			Submit_Button.setOnClickListener(this);
			Cancel_Button = (Button) findViewById(R.id.cancel_btn);
			Cancel_Button.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both date fields share this case; the tapped view is handed to the picker, which writes
		// the date back into that same field.
		case R.id.user_birth_date_et:
		case R.id.nominee_birth_date_et:
			hideKeyboard();
			showDateDialog((TextView) v);
			break;
		case R.id.submit_btn:
			try {
				Validate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cancel_btn:
			// Cancel discards the form without any check; its slide runs the reverse way of
			// Submit's.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			break;
		}
	}

	/** Date picker as VenderDetailsActivity's, capped at today; the date is written dd/MM/yyyy. */
	private void showDateDialog(final TextView target) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, hence the +1. For example day 5, month 2, year 2014
				// formats as "05/03/2014".
				target.setText(String.format("%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The upper bound is the current time, so no future date can be picked.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	private void hideKeyboard() {
		// getCurrentFocus is null when no view has focus; without this check getWindowToken would
		// throw a NullPointerException.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void Validate() {
		hideKeyboard();
		// "Relationship" is the spinner's prompt entry and counts as no choice.
		if (nominee_name_EditText.getText().toString().equals("") || Select_relationship_Spinner_String.equals("")
				|| Select_relationship_Spinner_String.equals("Relationship")) {
			CommonMethods.showAlertWithOk(NomineeInsuranceActivity.this, getResources().getString(R.string.app_name),
					"Please enter all details");
		} else {
			try {
				Intent intent = new Intent();
				// This screen is not finished here, so going back returns to the filled form.
				intent.setClass(NomineeInsuranceActivity.this, NomineeInsuranceVerifyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
