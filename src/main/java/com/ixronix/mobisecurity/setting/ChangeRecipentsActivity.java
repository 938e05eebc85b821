/*
 * Shows and edits the user's two alert recipients, each a name and number kept in parallel
 * semicolon-separated files. init fills the two recipient rows from those files, and tapping the
 * input loads device contacts into shared lists that feed the autocomplete. Picking a suggestion
 * fills the first free row. Done or a remove button sends both rows to the web service, and on the
 * success message the visible rows are written back to the files. The remove flags tell
 * onPostExecute whether the request was a removal of row 1, a removal of row 2, or a plain save.
 */
package com.ixronix.mobisecurity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeRecipentsActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener ,Filterable
{

	AutoCompleteTextView recipentsnumber_TextView;
	Button Done_Button, rec1_remove_Button, rec2_remove_Button;
	String result,RecpName1_String,Recp1_String,RecpName2_String,Recp2_String;
	private ProgressDialog authProgressDialog;
	private View mCustomView;
	TextView mTitleTextView, recipent1_name_TextView, recipent1_no_TextView,
			recipent2_name_TextView, recipent2_no_TextView;
	Context ctx;
	String toNumberValue = "";
	/**
	 * Holds the "Message" text of the last parsed server response; onPostExecute decides success
	 * from this field alone.
	 */
	String Message_String = "";
	/**
	 * Kept in a field so the OK listener in showAlertWithOkNonStatic can dismiss the dialog it
	 * belongs to.
	 */
	static AlertDialog alertDialog;
	/**
	 * Together with toNumberValue, holds the contact most recently picked from the suggestions,
	 * taken from the shared lists at the same index.
	 */
	String toNameValue = "";
	LinearLayout recipent1_ll, recipent2_ll;
	/**
	 * Set by a remove button and cleared by Done, so onPostExecute knows which row to hide after a
	 * successful request.
	 */
	boolean remove1_Button_false = false;
	boolean remove2_Button_false = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			ctx=this;
		setContentView(R.layout.recipients_screen);
		// Keeps the keyboard closed on entry so the recipient rows are visible before the user
		// taps the input.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
		
		
		init();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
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

			// Both rows start hidden; a row is only shown when the stored files hold a value for
			// it, and row visibility later serves as the record of which slots are in use.
			recipent1_ll = (LinearLayout) findViewById(R.id.recipent1_ll);
			recipent1_ll.setVisibility(LinearLayout.GONE);

			recipent2_ll = (LinearLayout) findViewById(R.id.recipent2_ll);
			recipent2_ll.setVisibility(LinearLayout.GONE);

			recipentsnumber_TextView = (AutoCompleteTextView) findViewById(R.id.recipentsnumber_editText);
			
			// Starts empty; readContactData adds "name number" entries to it, or onClick replaces
			// it with one built from the cached contact list.
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
			recipentsnumber_TextView.setAdapter(adapter);
			recipentsnumber_TextView.setOnItemSelectedListener(this);
			recipentsnumber_TextView.setOnItemClickListener(this);
			recipentsnumber_TextView.setOnClickListener(this);
			
			rec1_remove_Button.setOnClickListener(this);
			rec2_remove_Button.setOnClickListener(this);
			Done_Button = (Button) findViewById(R.id.done_button);
			Done_Button.setOnClickListener(this);
			// Hidden until a contact is placed into a row by onItemClick.
			Done_Button.setVisibility(Button.GONE);
			// Only the numbers file is checked; the names file is read on the assumption that it
			// exists alongside it with the same number of entries.
			if (CommonEnviornment.recipients_no_File.exists())
			{
				String recipientsNumbers_String = CommonMethods
						.readFile(CommonEnviornment.recipients_no_File
								.toString());
				String recipientsNames_String = CommonMethods
						.readFile(CommonEnviornment.recipients_name_File
								.toString());

				// TextUtils.split keeps the trailing empty piece, so "A;B;" gives three parts
				// ("A", "B", "") and "A;" gives two, while an empty file gives no parts and the
				// loop never runs.
				String arr[] = TextUtils.split(recipientsNumbers_String, ";");
				String arr1[] = TextUtils.split(recipientsNames_String, ";");
				int i = 0;
				int values = arr.length;
				for (String name : arr)
				{
					// The first entry decides row 1; arr1[0] must exist, so the names file needs
					// at least one entry whenever the numbers file has one.
					if (i == 0)
					{
						if (arr1[0].equals("") && arr[0].equals(""))
						{
							recipent1_ll.setVisibility(LinearLayout.GONE);
							recipent2_ll.setVisibility(LinearLayout.GONE);
						} else
						{
							recipent1_ll.setVisibility(LinearLayout.VISIBLE);
							recipent2_ll.setVisibility(LinearLayout.GONE);
							recipent1_name_TextView.setText(arr1[0]);
							recipent1_no_TextView.setText(arr[0]);
						}

					} else if (values == 3 && i == 1)
					{
						// Only reached when the numbers file had exactly three parts, i.e. two
						// saved recipients plus the trailing empty piece.
						if (arr1[1].equals("") && arr[1].equals(""))
						{
							if (arr1[0].equals("") && arr[0].equals(""))
							{
								recipent1_ll.setVisibility(LinearLayout.GONE);

							} 
							recipent2_ll.setVisibility(LinearLayout.GONE);
						} else
						{

							// Row 1 is re-shown only if both its name and number are non-empty,
							// while row 2 is shown regardless once it has a value.
							if (!arr1[0].equals("") && !arr[0].equals(""))
							{
								recipent1_ll.setVisibility(LinearLayout.VISIBLE);

							} 
								recipent2_ll.setVisibility(LinearLayout.VISIBLE);
								recipent2_name_TextView.setText(arr1[1]);
								recipent2_no_TextView.setText(arr[1]);
						}
					}
					i++;
				} // end of for loop
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		// All clickable views share this listener and are told apart by view id.
		switch (v.getId())
		{
		

		case R.id.recipentsnumber_editText:
			try
			{
				// An empty shared number list means contacts have not been read yet in this
				// process, so they are loaded in the background; otherwise the cached "name
				// number" list is reused.
				if (CommonEnviornment.phoneValueArr.isEmpty())
				{
					new ContactsReadTask().execute();
				}
				else
				{
					
					adapter = new ArrayAdapter<String>(ChangeRecipentsActivity.this, android.R.layout.simple_dropdown_item_1line, CommonEnviornment.nameValueArr);
					// With a threshold of 1, suggestions appear after a single typed character.
					recipentsnumber_TextView.setThreshold(1);
					recipentsnumber_TextView.setAdapter(adapter);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			break;

		case R.id.recipent1_remove_button:
			// A getVisibility() value of 0 equals View.VISIBLE, so row 1 can only be removed while
			// row 2 is shown, which keeps at least one recipient.
			if( recipent2_ll.getVisibility()==0)
			{
				try
				{
					// Row 1 is cleared before the request so the server receives empty values for
					// it; the row is only hidden after the server reports success.
					remove1_Button_false=true;
					remove2_Button_false=false;
					recipent1_name_TextView.setText("");
					recipent1_no_TextView.setText("");
					new	RecipentsSendRequestTask().execute();
				} catch (Exception e)
				{
					e.printStackTrace();
				}		
			}
			else
			{
				// Shown when the other row is hidden, meaning this is the only recipient left.
				CommonMethods.showAlertWithOk(ChangeRecipentsActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.one_recipient_error_string));
			}
			break;
			
		case R.id.recipent2_remove_button:
			if( recipent1_ll.getVisibility()==0)
			{
				try
				{
					remove1_Button_false=false;
					remove2_Button_false=true;
					recipent2_name_TextView.setText("");
					recipent2_no_TextView.setText("");
					new	RecipentsSendRequestTask().execute();
				} catch (Exception e)
				{
					e.printStackTrace();
				}		
			}
			else
			{
				CommonMethods.showAlertWithOk(ChangeRecipentsActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.one_recipient_error_string));
			}
			break;

		case R.id.done_button:
			try
			{
				// Clearing both flags makes onPostExecute treat the result as an added recipient
				// rather than a removal.
				remove2_Button_false=false;
				remove1_Button_false=false;
				Validate();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	private void Validate()
	{
		// getCurrentFocus can return null, so the keyboard is only hidden when some view has
		// focus.
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// All four fields empty means there is nothing to send.
		if (recipent1_name_TextView.getText().toString().equals("")
				&& recipent1_no_TextView.getText().toString().equals("")
				&& recipent2_name_TextView.getText().toString().equals("")
				&& recipent2_no_TextView.getText().toString().equals(""))
		{
			new Handler().post(new Runnable()
			{
				public void run()
				{
					CommonMethods
					.showAlertWithOk(
							ChangeRecipentsActivity.this,
							getResources().getString(R.string.app_name),
									getResources()
									.getString(
											R.string.recipient_error_string));
				}
			});

		}

		else if (recipent1_no_TextView
				.getText()
				.toString()
				.equals(recipent2_no_TextView.getText().toString()))
		{

			// Reached when both rows hold the same number text, so the same number is not sent
			// twice.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					CommonMethods
					.showAlertWithOk(ChangeRecipentsActivity.this,
							getResources().getString(R.string.app_name),
							"This recipient number is already added");
				}
			});

		}

		else
		{

			try
			{
				// Only reached when at least one field is filled and the two numbers differ.
				new RecipentsSendRequestTask().execute();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends the current contents of both rows to the server and, on the success message, updates
	 * the rows and the stored files.
	 */
	private class RecipentsSendRequestTask extends AsyncTask<String, String, String> 
	{

		/**
		 * The dialog is kept in the shared field so onPostExecute can dismiss it; ContactsReadTask
		 * uses the same field.
		 */
		@Override
		protected void onPreExecute()
		{
			// Showing progress dialog before sending http request will
			// start
			authProgressDialog = ProgressDialog.show(ChangeRecipentsActivity.this, null, "Please Wait...");
		}

		protected String doInBackground(String... arg0) 
		{
			String result;
			try
			{
				// Row text is read here, off the main thread, so it reflects the clearing that a
				// remove button did just before starting the task.
				result = MobiSecurityWebServices.callAddRecipents("Change",
				recipent1_name_TextView.getText().toString(),recipent1_no_TextView.getText().toString(),
				recipent2_name_TextView.getText().toString(),recipent2_no_TextView.getText().toString(),ctx);
			
				// The response is expected as a JSON array whose first object has a "Message" key;
				// an empty response leaves Message_String unchanged, and any failure turns the
				// return value into "Exception".
				if (!result.equals(""))
				{
					JSONArray jsonArray = new JSONArray(result);
					JSONObject json_data = jsonArray.getJSONObject(0);
					Message_String = json_data.getString("Message");
				}
					
			}
			catch(Exception e)
			{
				e.printStackTrace();
				result="Exception";
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String resultfinal) 
		{
			
			// resultfinal is not read; the outcome below depends only on Message_String, which
			// keeps its earlier value if this response had no message.
			authProgressDialog.dismiss();
			
			// Success is recognised only by this exact sentence, compared case-insensitively; any
			// other message is shown to the user as is.
			if (Message_String.equalsIgnoreCase("Your recipients is changed successfully"))
			{
				try
				{
					
					// A removal hides its row before WriteRecipents runs, because WriteRecipents
					// chooses what to save by row visibility.
					if (remove1_Button_false)
					{
						recipent1_name_TextView.setText("");
						recipent1_no_TextView.setText("");
						recipent1_ll.setVisibility(View.GONE);
						WriteRecipents();
						new Handler().post(new Runnable()
						{
							public void run()
							{
								CommonMethods
								.showAlertWithOk(
								ChangeRecipentsActivity.this,
								getResources().getString(R.string.app_name),
								"You selected recipient remove successfully");
							}
						});
					}
					else if (remove2_Button_false) 
						{
						recipent2_name_TextView.setText("");
						recipent2_no_TextView.setText("");
						recipent2_ll.setVisibility(View.GONE);
						WriteRecipents();
						new Handler().post(new Runnable()
						{
							public void run()
							{
								CommonMethods
								.showAlertWithOk(
								ChangeRecipentsActivity.this,
								getResources().getString(R.string.app_name),
								"You selected recipient remove successfully");
							}
						});
						}
					else {
						
						// Reached from Done, where the rows already show the picked contacts, so
						// they are saved as they are.
						WriteRecipents();
						new Handler().post(new Runnable()
						{
							public void run()
							{
								CommonMethods
								.showAlertWithOk(
								ChangeRecipentsActivity.this,
								getResources().getString(R.string.app_name),
								"Your recipient is added successfully");
							}	
						});
						
						
					}
					
				} catch (Exception e)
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
						CommonMethods.showAlertWithOk(ChangeRecipentsActivity.this,getResources().getString(R.string.app_name),Message_String);
					}
				});
				
						
			}
			
		}
		
		
		/**
		 * Rewrites both files from the visible rows, each entry followed by ";", so init can read
		 * them back; two visible rows give "name1;name2;" and one gives a single entry with its
		 * trailing ";".
		 */
		private void WriteRecipents()
		{
		
		
			 if(recipent1_ll.getVisibility()==View.VISIBLE && recipent2_ll.getVisibility()==View.VISIBLE)
			 {
				 
				 CommonMethods.FileWrite(
							CommonEnviornment.recipients_name_File,
							recipent1_name_TextView.getText().toString()+ ";"+recipent2_name_TextView.getText().toString()+";");
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_no_File,
							recipent1_no_TextView.getText().toString()+ ";"+recipent2_no_TextView.getText().toString()+";");
				
				}
				else if(recipent1_ll.getVisibility()==View.GONE && recipent2_ll.getVisibility()==View.VISIBLE)
				{
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_name_File,
							recipent2_name_TextView.getText().toString()+ ";");
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_no_File,
							recipent2_no_TextView.getText().toString()+ ";");
				}
				else if(recipent1_ll.getVisibility()==View.VISIBLE && recipent2_ll.getVisibility()==View.GONE)
				{
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_name_File,
							recipent1_name_TextView.getText().toString()+ ";");
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_no_File,
							recipent1_no_TextView.getText().toString()+ ";");
				}
				else if(recipent1_ll.getVisibility()==View.GONE && recipent2_ll.getVisibility()==View.GONE)
				{
					// With both rows hidden, row 1's fields are written, so the files hold
					// whatever text row 1 still has followed by ";".
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_name_File,
							recipent1_name_TextView.getText().toString()+ ";");
					CommonMethods.FileWrite(
							CommonEnviornment.recipients_no_File,
							recipent1_no_TextView.getText().toString()+ ";");
				}

			
		
		}

	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after the default back handling so the exit slides out to the right.
		overridePendingTransition(R.anim.slide_in_left,	R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean isClicked = false;

		// Handle item selection
		switch (item.getItemId())
		{
		case android.R.id.home:

			// The home arrow closes the screen with a cancelled result; other items return false
			// so default menu handling still applies.
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
			isClicked = true;
			break;

		default:
			isClicked = false;
			break;
		}
		return isClicked;
	}

	
private void readContactData() {
		
		try {

			/*********** Reading Contacts Name And Number **********/
			ContentResolver cr = getBaseContext().getContentResolver();
			// Contacts are read one at a time and each contact's phone rows are queried
			// separately, so one contact with several numbers gives several entries.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);
			int count = cur.getCount();
			if (cur.getCount() > 0) {
				Log.i("AutocompleteContacts", "Reading   contacts........");
				int k = 0;
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// HAS_PHONE_NUMBER is stored as text and parsed; contacts with 0 are skipped
					// without a phone query.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						while (pCur.moveToNext()) {
							String phoneNo = "";
							phoneNo = phoneNo
									+ pCur.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
								{
								// The three shared lists are appended together so that one index
								// refers to the same entry in each; onItemClick relies on this to
								// map a chosen "name number" string back to its name and number.
								adapter.add(name+" "+phoneNo);
								CommonEnviornment.phoneValueArr.add(phoneNo.toString());
								CommonEnviornment.nameValueArr.add(name.toString()+" "+phoneNo.toString());
								CommonEnviornment.onlynameValueArr.add(name.toString());
								int s = CommonEnviornment.nameValueArr.size();
								k++;
								}
						}
						pCur.close();
					}
				}
			}
			cur.close();		
		} 
		catch (Exception e) 
		{
		}
		
	}


	/**
	 * Fills the adapter and the shared contact lists off the main thread, behind a progress dialog
	 * that is dismissed once reading ends, whether or not it succeeded.
	 */
	public class ContactsReadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Show progress dialog while the contacts are read
			authProgressDialog = ProgressDialog.show(
					ChangeRecipentsActivity.this, null,
					"Fetching contacts\nplease wait...");
			super.onPreExecute();
		}

		protected String doInBackground(String... urls) {
			try {
				readContactData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss progress dialog
			authProgressDialog.dismiss();
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) 
	{

	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		// Closes the keyboard when the dropdown reports that nothing is selected.
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	}

	
	private ArrayAdapter<String> adapter;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		
		if(getCurrentFocus()!=null)
		{
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		}
		
		// The chosen text is the "name number" string built in readContactData.
		String textEntered = ""+arg0.getItemAtPosition(arg2);

		// A suggestion missing from nameValueArr gives -1, and then nothing is filled, although
		// the input is still cleared below.
		int posindex = CommonEnviornment.nameValueArr.indexOf(textEntered);
		
		if(posindex >= 0)
		{
			toNumberValue = CommonEnviornment.phoneValueArr.get(posindex);
			toNameValue = CommonEnviornment.onlynameValueArr.get(posindex);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
				// Both rows empty: the pick goes into row 1.
				if(recipent1_ll.getVisibility() == LinearLayout.GONE && recipent2_ll.getVisibility() == LinearLayout.GONE)
				{
					Done_Button.setVisibility(Button.VISIBLE);
					recipent1_ll.setVisibility(LinearLayout.VISIBLE);
					recipent1_name_TextView.setText(toNameValue);
					recipent1_no_TextView.setText(toNumberValue);
				}	
				else if(recipent1_ll.getVisibility() == LinearLayout.GONE && recipent2_ll.getVisibility() == LinearLayout.VISIBLE)
				{
					// Only row 2 shown: the pick fills the free row 1.
					Done_Button.setVisibility(Button.VISIBLE);
					recipent1_ll.setVisibility(LinearLayout.VISIBLE);
					recipent1_name_TextView.setText(toNameValue);
					recipent1_no_TextView.setText(toNumberValue);
				}	
				else if(recipent1_ll.getVisibility() == LinearLayout.VISIBLE && recipent2_ll.getVisibility() == LinearLayout.GONE)
				{
					// Only row 1 shown: the pick goes into row 2.
					Done_Button.setVisibility(Button.VISIBLE);
					recipent2_ll.setVisibility(LinearLayout.VISIBLE);
					recipent2_name_TextView.setText(toNameValue);
					recipent2_no_TextView.setText(toNumberValue);
				}	
				else
				{
					// Both rows are already used, so the pick is refused with a capacity message.
					new Handler().post(new Runnable()
					{
						public void run()
						{

							CommonMethods methods=new CommonMethods();
							methods.showAlertWithOkNonStatic(ChangeRecipentsActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.recipient_capacity_full_string));
						}
					});	
				}
		}

		// Clears the input after every click, so the chosen text never stays in the field.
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
	 * Shows a custom dialog with only an OK button; pressing OK dismisses it and also closes this
	 * activity.
	 */
	public void showAlertWithOkNonStatic(final Activity activity,
			String titleMessage, String alertMessage) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(
					R.layout.error_alert_dialog_ok_layout, null);
			TextView title = (TextView) layout
					.findViewById(R.id.alert_dailog_title_tv);
			TextView message = (TextView) layout
					.findViewById(R.id.alert_dailog_message_tv);
			final Button canel = (Button) layout
					.findViewById(R.id.alert_dialog_canel_btn);
			final Button ok = (Button) layout
					.findViewById(R.id.alert_dialog_ok_btn);

			// The layout has a cancel button, which this alert hides so OK is the only choice.
			canel.setVisibility(View.GONE);

			title.setText(titleMessage);
			message.setText(alertMessage);

			ok.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					alertDialog.dismiss();
					ChangeRecipentsActivity.this.finish();

				}
			});

			builder.setView(layout);
			alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception ex) {

			ex.toString();
		}
	}
@Override
	public Filter getFilter() 
	{
	 // For any non-null constraint the filter returns the whole nameValueArr unfiltered, and
	 // publishResults does nothing with it.
	 Filter filter = new Filter()
	 {
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults filterResults = new FilterResults();
				
				if(constraint!=null)
				{
					filterResults.values = CommonEnviornment.nameValueArr;
					filterResults.count = CommonEnviornment.nameValueArr.size();
				}
			return filterResults;
		} 

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			
		}
	 };
		
		return filter;
	}
}
