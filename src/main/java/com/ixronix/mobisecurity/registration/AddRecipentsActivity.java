/*
 * Lets the user pick up to two alert recipients from the phone's contacts and registers them with
 * a web service. Tapping the input field loads the contacts once into three static lists in
 * CommonEnviornment: numbers, "name number" labels and names. The lists share indexes, so picking
 * a suggestion finds its index and fills the first free recipient slot. Done validates the slots,
 * and RecipentsSendRequestTask sends them through MobiSecurityWebServices. A "Valid" reply writes
 * the recipients to files and moves on to UninstallationProtectionActivityNew. Each slot row's
 * visibility (GONE or VISIBLE) is the state that records whether that recipient is in use.
 */
package com.ixronix.mobisecurity.registration;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRecipentsActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, Filterable {

	AutoCompleteTextView recipentsnumber_TextView;

	Button rec1_remove_Button, rec2_remove_Button, Done_Button;

	LinearLayout recipent1_ll, recipent2_ll;

	TextView recipent1_name_TextView, recipent1_no_TextView,
			recipent2_name_TextView, recipent2_no_TextView;
	/**
	 * Number and name of the last picked contact, set in onItemClick from the shared-index lists
	 * and then copied into a slot.
	 */
	String toNumberValue = "";
	/**
	 * "Message" field of the last web service reply; onPostExecute compares it with "Valid" and
	 * otherwise shows it to the user.
	 */
	String Message_String = "";
	String toNameValue = "";
	Context ctx;

	/**
	 * Starts empty here; once contacts are cached, a tap on the input replaces it with one backed
	 * by CommonEnviornment.nameValueArr.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Shared by both AsyncTasks: each shows it in onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog authProgressDialog;

	private TextView mTitleTextView;
	private LayoutInflater mInflater;
	private View mCustomView;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		try
		{
			ctx = this;
			// The layout must be set before init, since init looks up every view by id.
			setContentView(R.layout.recipients_screen);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// ActionBar Buttons Visibility
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);

			// Action bar color
			getSupportActionBar().setBackgroundDrawable(
					this.getResources().getDrawable(
							R.drawable.titlebarbaground));
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init()
    {
		try
		{

			rec1_remove_Button = (Button) findViewById(R.id.recipent1_remove_button);
			rec2_remove_Button = (Button) findViewById(R.id.recipent2_remove_button);

			recipent1_name_TextView = (TextView) findViewById(R.id.recipent1_name_TextView);
			recipent1_no_TextView = (TextView) findViewById(R.id.recipent1_no_TextView);
			recipent2_name_TextView = (TextView) findViewById(R.id.recipent2_name_TextView);
			recipent2_no_TextView = (TextView) findViewById(R.id.recipent2_no_TextView);

			recipent1_ll = (LinearLayout) findViewById(R.id.recipent1_ll);
			// Both slots start hidden, and GONE marks a slot as free for onItemClick and
			// WriteRecipents.
			recipent1_ll.setVisibility(View.GONE);
			recipent2_ll = (LinearLayout) findViewById(R.id.recipent2_ll);
			recipent2_ll.setVisibility(View.GONE);

			recipentsnumber_TextView = (AutoCompleteTextView) findViewById(R.id.recipentsnumber_editText);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line,
					new ArrayList<String>());
			recipentsnumber_TextView.setAdapter(adapter);
			recipentsnumber_TextView.setOnItemSelectedListener(this);
			recipentsnumber_TextView.setOnItemClickListener(this);

			rec1_remove_Button.setOnClickListener(this);
			rec2_remove_Button.setOnClickListener(this);
			recipentsnumber_TextView.setOnClickListener(this);

			Done_Button = (Button) findViewById(R.id.done_button);
			Done_Button.setOnClickListener(this);
			// Done stays hidden until onItemClick places a first contact in a slot.
			Done_Button.setVisibility(View.GONE);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Set Custom Action bar
	private void initActionBar()
    {

		// Hides the built-in home icon and title so that only the inflated custom view shows in
		// the action bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mInflater = LayoutInflater.from(this);

		mCustomView = mInflater.inflate(R.layout.custom_title_action_layout,
				null);

		mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.app_title_text);
		mTitleTextView.setText("My Own Title");

		getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

	}

	@Override
	public void onClick(View v)
    {
		switch (v.getId())
		{
		case R.id.recipentsnumber_editText:

			try
			{
				// An empty number list means contacts have not been read yet. This tap only starts
				// the load, and its suggestions are wired to the field on a later tap.
				if (CommonEnviornment.phoneValueArr.isEmpty())
				{
					new ContactsReadTask().execute();
				}
				else
				{
					adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							CommonEnviornment.nameValueArr);
					// A threshold of 1 makes the dropdown appear after one typed character.
					recipentsnumber_TextView.setThreshold(1);
					recipentsnumber_TextView.setAdapter(adapter);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.recipent1_remove_button:

			// Clearing the text and hiding the row frees this slot; the Done button stays visible.
			recipent1_name_TextView.setText("");
			recipent1_no_TextView.setText("");
			recipent1_ll.setVisibility(View.GONE);

			break;
		case R.id.recipent2_remove_button:

			recipent2_name_TextView.setText("");
			recipent2_no_TextView.setText("");
			recipent2_ll.setVisibility(View.GONE);

			break;
		case R.id.done_button:

			try
			{
				Validate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		}

	}

	private void Validate()
    {

		// Hides the keyboard before any alert or progress dialog appears.
		if (getCurrentFocus() != null)
		{
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// When all four fields are blank, no recipient has been chosen, so the empty-recipient
		// error is shown instead of sending.
		if (recipent1_name_TextView.getText().toString().equals("")
				&& recipent1_no_TextView.getText().toString().equals("")
				&& recipent2_name_TextView.getText().toString().equals("")
				&& recipent2_no_TextView.getText().toString().equals(""))
		{

			// The alert is posted to this thread's message queue rather than shown inline.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					CommonMethods dialog = new CommonMethods();
					dialog.showAlertWithOkNonStatic(
							AddRecipentsActivity.this,
							getResources().getString(R.string.app_name),
							getResources().getString(
									R.string.recipient_error_string));
				}
			});
		}
		else if (recipent1_no_TextView.getText().toString()
				.equals(recipent2_no_TextView.getText().toString()))
		{
			// The same number in both slots counts as a duplicate. With only one slot filled, the
			// other number is "" and differs, so this branch is skipped.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					CommonMethods.showAlertWithOk(AddRecipentsActivity.this,
							getResources().getString(R.string.app_name),
							"This recipient number is already added");
				}
			});
		}
		else
		{
			try
			{
				// Reached only when some slot has text and the two numbers differ.
				new RecipentsSendRequestTask().execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Disable Back press button
	 */
	@Override
	public void onBackPressed()
    {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Returns false without calling super, so Activity's default key handling does not run.
		return false;
	}

	/**
	 * Runs on the ContactsReadTask worker thread. For each contact whose HAS_PHONE_NUMBER is above
	 * zero, it queries that contact's phone rows and appends one entry per number to the adapter
	 * and to the three static lists, keeping the lists index-aligned. A contact with two numbers
	 * yields two entries. Any exception is logged and ends the read, and entries added before it
	 * stay in place.
	 */
	private void readContactData()
    {

		try
		{

			ContentResolver cr = getBaseContext().getContentResolver();

			// Get the container of all the contacts
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);

			// An empty contacts table skips the loop, but the cursor is still closed below.
			if (cur.getCount() > 0)
			{
				Log.i("AutocompleteContacts", "Reading   contacts........");

				int k = 0;

				// Process every entry in the contacts list
				while (cur.moveToNext())
				{
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
					{

						// The selection binds the contact's _ID as its only argument, so only that
						// contact's numbers come back.
						Cursor pCur = cr.query(Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = ?", new String[] { id },
								null);

						while (pCur.moveToNext())
						{

							// Prefixing "" turns a null number into the text "null" rather than
							// leaving it null.
							String phoneNumber = "" + pCur.getString(pCur
									.getColumnIndex(Phone.NUMBER));
							// The label is the name, a space and the number, the same string
							// stored in nameValueArr, so onItemClick can find it with indexOf.
							adapter.add(name + " " + phoneNumber);
							CommonEnviornment.phoneValueArr.add(phoneNumber
									.toString());
							CommonEnviornment.nameValueArr.add(name.toString()
									+ " " + phoneNumber.toString());
							CommonEnviornment.onlynameValueArr.add(name
									.toString());

							k++;
						}

						pCur.close();
					}

				}

			}
			cur.close();

		}
		catch (Exception e)
		{
			Log.i("AutocompleteContacts", "Exception : " + e);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
    {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
    {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		if (getCurrentFocus() != null)
		{
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		String TempValue = parent.getItemAtPosition(position) + "";
		// The picked text is a "name number" label, and indexOf finds the first equal label. For
		// example, a label at index 3 gives phoneValueArr.get(3) and onlynameValueArr.get(3). If
		// the label is not found (-1), nothing changes except that the input is cleared.
		int posi = CommonEnviornment.nameValueArr.indexOf(TempValue);

		if (posi >= 0)
		{
			toNumberValue = CommonEnviornment.phoneValueArr.get(posi);
			toNameValue = CommonEnviornment.onlynameValueArr.get(posi);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			// Slot 1 is filled whenever it is GONE, whatever slot 2 holds. Slot 2 is filled only
			// when slot 1 is VISIBLE and slot 2 is GONE. When both are VISIBLE, the capacity alert
			// is shown.
			if (recipent1_ll.getVisibility() == View.GONE
					&& recipent2_ll.getVisibility() == View.GONE)
			{
				Done_Button.setVisibility(View.VISIBLE);
				recipent1_ll.setVisibility(View.VISIBLE);
				recipent1_name_TextView.setText(toNameValue);
				recipent1_no_TextView.setText(toNumberValue);
			}
			else if (recipent1_ll.getVisibility() == View.GONE
					&& recipent2_ll.getVisibility() == View.VISIBLE)
			{
				Done_Button.setVisibility(View.VISIBLE);
				recipent1_ll.setVisibility(View.VISIBLE);
				recipent1_name_TextView.setText(toNameValue);
				recipent1_no_TextView.setText(toNumberValue);
			}

			else if (recipent1_ll.getVisibility() == View.VISIBLE
					&& recipent2_ll.getVisibility() == View.GONE)
			{
				Done_Button.setVisibility(View.VISIBLE);
				recipent2_ll.setVisibility(View.VISIBLE);
				recipent2_name_TextView.setText(toNameValue);
				recipent2_no_TextView.setText(toNumberValue);
			}
			else
			{
				new Handler().post(new Runnable()
				{
					public void run()
					{
						CommonMethods dialog = new CommonMethods();
						dialog.showAlertWithOkNonStatic(
								AddRecipentsActivity.this,
								getResources().getString(R.string.app_name),
								getResources().getString(
										R.string.recipient_capacity_full_string));
					}
				});
			}
		}
		// Clears the input after every pick so the next contact can be typed.
		recipentsnumber_TextView.setText("");

	}

	@Override
	protected void onResume()
    {
		super.onResume();
	}

	@Override
	protected void onDestroy()
    {
		super.onDestroy();
	}

	/**
	 * Fills the contact cache off the main thread behind a progress dialog; it returns null, and
	 * onPostExecute only dismisses the dialog.
	 */
	public class ContactsReadTask extends AsyncTask<String, Void, String>
    {

		@Override
		protected void onPreExecute()
        {
			super.onPreExecute();
			authProgressDialog = ProgressDialog.show(
					AddRecipentsActivity.this, null,
					"Fetching contacts\nplease wait...");
		}

		@Override
		protected String doInBackground(String... urls)
        {

			try
			{
				readContactData();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
        {
			authProgressDialog.dismiss();
		}
	}

	@Override
	public Filter getFilter()
    {

		// For any non-null constraint it returns the whole nameValueArr unfiltered, with count set
		// to its size; publishResults does nothing with the result.
		Filter filter = new Filter()
        {
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
            {
				FilterResults filterResults = new FilterResults();
				if (constraint != null)
				{
					filterResults.values = CommonEnviornment.nameValueArr;
					filterResults.count = CommonEnviornment.nameValueArr.size();

				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results)
            {
			}
		};
		return filter;
	}

	/**
	 * Sends both slots' names and numbers as shown in their TextViews, empty for a free slot, to
	 * callAddRecipents with the action "Add".
	 */
	private class RecipentsSendRequestTask extends
			AsyncTask<String, String, String>
    {
		@Override
		protected void onPreExecute()
        {

			authProgressDialog = ProgressDialog.show(
					AddRecipentsActivity.this, null, "Please Wait...");
		}

		@Override
		protected String doInBackground(String... params)
        {
			String resultfinal = "";

			try
			{
				resultfinal = MobiSecurityWebServices
						.callAddRecipents("Add", recipent1_name_TextView
								.getText().toString(), recipent1_no_TextView
								.getText().toString(), recipent2_name_TextView
								.getText().toString(), recipent2_no_TextView
								.getText().toString(), ctx);

				// A non-empty reply is parsed as a JSON array whose first object carries
				// "Message"; parse and call errors end in the catch.
				if (!resultfinal.equals(""))
				{
					JSONArray jsonArray = new JSONArray(resultfinal);
					JSONObject object = jsonArray.getJSONObject(0);
					Message_String = object.getString("Message");
				}

			}
			catch (Exception e)
			{
				resultfinal = "Exception";
				e.printStackTrace();
			}

			return resultfinal;
		}

		@Override
		protected void onPostExecute(String resultfinal)
        {
			authProgressDialog.dismiss();

			// Only a "Valid" message, in any letter case, stores the recipients and moves to the
			// next screen; any other text is shown as the alert message.
			if (Message_String.equalsIgnoreCase("Valid"))
			{
				try
				{
					// The files are written first; if writing throws, the catch also skips the
					// navigation.
					WriteRecipents();
					Intent in = new Intent();
					in.setClass(AddRecipentsActivity.this, UninstallationProtectionActivityNew.class);
					startActivity(in);
					finish();
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				new Handler().post(new Runnable()
				{
					public void run()
					{
						CommonMethods dialog = new CommonMethods();
						dialog.showAlertWithOkNonStatic(
								AddRecipentsActivity.this,
								getResources().getString(R.string.app_name),
								Message_String);
					}
				});
			}

		}

		/**
		 * Writes names and numbers to two separate files, in slot order, with each entry followed
		 * by ";". For example, both slots filled gives "name1;name2;" and "number1;number2;",
		 * while only slot 2 filled gives "name2;" and "number2;".
		 */
		private void WriteRecipents()
		{

			if (recipent1_ll.getVisibility() == View.VISIBLE
					&& recipent2_ll.getVisibility() == View.VISIBLE)
			{
				CommonMethods.FileWrite(
						CommonEnviornment.recipients_name_File,
						recipent1_name_TextView.getText().toString() + ";"
								+ recipent2_name_TextView.getText().toString()
								+ ";");

				CommonMethods.FileWrite(CommonEnviornment.recipients_no_File,
						recipent1_no_TextView.getText().toString() + ";"
								+ recipent2_no_TextView.getText().toString()
								+ ";");

			}
			else if (recipent1_ll.getVisibility() == View.GONE
					&& recipent2_ll.getVisibility() == View.VISIBLE)
			{
				CommonMethods.FileWrite(CommonEnviornment.recipients_name_File,
						recipent2_name_TextView.getText().toString() + ";");

				CommonMethods.FileWrite(CommonEnviornment.recipients_no_File,
						recipent2_no_TextView.getText().toString() + ";");

			}
			else if (recipent1_ll.getVisibility() == View.VISIBLE
					&& recipent2_ll.getVisibility() == View.GONE)
			{
				CommonMethods.FileWrite(CommonEnviornment.recipients_name_File,
						recipent1_name_TextView.getText().toString() + ";");

				CommonMethods.FileWrite(CommonEnviornment.recipients_no_File,
						recipent1_no_TextView.getText().toString() + ";");

			}
			else if (recipent1_ll.getVisibility() == View.GONE
					&& recipent2_ll.getVisibility() == View.GONE)
			{

				CommonMethods.FileWrite(CommonEnviornment.recipients_name_File,
						recipent1_name_TextView.getText().toString() + ";");

				CommonMethods.FileWrite(CommonEnviornment.recipients_no_File,
						recipent1_no_TextView.getText().toString() + ";");

			}

		}
	}

}
