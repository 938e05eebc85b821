package com.ixronix.mobisecurity.restore;

import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the image restore screens: the list or grid the subclass fills, the shared image
 * loader, and Up closing the screen.
 */
public abstract class AbsListViewBaseActivity extends SherlockActivity {

	protected AbsListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return false;
	}
}
