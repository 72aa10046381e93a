/*
 * Runs the main sharing screen: a five-tab ViewPager of selection fragments, a navigation drawer,
 * a selection bar that slides in while files are selected, and two floating actions that open a
 * link or scan a QR code. Selection state lives in MyApplication.instance.selectedFiles and in
 * static fields of BaseTransferFragment; updateSelectionUi reads it to switch between the
 * selection bar and the action buttons. onPageSelected and onBackPressed keep the static
 * currentFragment and the select-all menu item in step with the visible tab and the image and
 * video stack depths. Whether saved scan paths exist decides how tab 1 is treated: as a bucket
 * list with a nested media grid, or as one flat media grid.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.IntPair;
import cn.m15.mimerix.utils.PagerSlidingTabStrip;

import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppSelectFragment;
import unnamed.BaseTransferFragment;
import unnamed.FileBrowserFragment;
import unnamed.AudioListFragment;
import unnamed.ImageFolderFragment;
import unnamed.BucketGridFragment;
import unnamed.MediaGridFragment;
import unnamed.BucketListFragment;

/**
 * 分享主界面
 */
public class SelectActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, View.OnLayoutChangeListener {

	/**
	 * Only dialog id that onCreateDialog builds; clicking the AP name view shows it.
	 */
	private static final int DIALOG_AP_NAME = 0;

	/**
	 * Request code for the QR capture activity; onActivityResult acts on no other code.
	 */
	protected static final int REQUEST_CONNECT_DEVICES = 9527;

	public static int scanCount = 0;
	/**
	 * Saved scan directories, loaded in onCreate from the "scanPath" preferences. When non-empty,
	 * tab 1 is handled as a BucketListFragment hosting a nested MediaGridFragment; when null or
	 * empty, tab 1 is itself a MediaGridFragment. Being static, it keeps its value across activity
	 * instances unless onCreate replaces it.
	 */
	public static List scanPaths;

	/**
	 * The fragment that back presses and the select-all menu action work on; onPageSelected(position) and
	 * onBackPressed reassign it, and the double-back exit sets it to null.
	 */
	public static BaseTransferFragment currentFragment;

	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * exits.
	 */
	private long lastBackPressTime = 0;

	public List scanResults;

	/**
	 * Assigned in onCreateOptionsMenu. onPageSelected, onBackPressed, onOptionsItemSelected and
	 * updateCheckState dereference it without a null check, so they require the options menu to
	 * have been created first.
	 */
	public static MenuItem selectAllItem;

	SharedPreferences.Editor scanPrefsEditor;
	/**
	 * Preference file "scanPath", which holds the saved scan paths as a string set under the key
	 * "pathSet".
	 */
	private SharedPreferences scanPrefs;

	private View selectionBar;
	private ImageView selectionClearButton;
	private ImageView selectionActionButton;
	private TextView selectionCountText;
	/**
	 * True once the slide-in animation has been started; showSelectionBar and onLayoutChange check
	 * it so the animation is not restarted on every call or layout pass, and hideSelectionBar sets
	 * it back to false.
	 */
	private boolean selectionBarShown;

	private PagerSlidingTabStrip tabStrip;
	private TabsAdapter pagerAdapter;

	MediaQueryHandler mediaLoader;

	/**
	 * Shows the AP name stored under "ap_name" in the default preferences, or Build.MANUFACTURER
	 * when no name is stored.
	 */
	TextView apNameView;

	ProgressDialog progressDialog;

	DrawerLayout drawerLayout;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

	String linkValue = "";
	/**
	 * Created on first use by waitForWifiConnection and unregistered and cleared in onResume, so
	 * the next call registers it afresh.
	 */
	BroadcastReceiver wifiReceiver;

	protected Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	/**
	 * 二维码扫描结果
	 */
	String scanResult = "";

	ArrayList itemList;

	private TextView capture, link;

	int currentTabIndex = -1;

	/**
	 * When true, onBackPressed only closes the drawer.
	 */
	boolean drawerOpen = false;

	Handler uiHandler = new UiHandler(this);

	// 启动下载
	void processUrlConnect(String url) {
		// The URL travels to DownloadActivity under the "download" extra.
		Intent downloadIntent = new Intent(this, DownloadActivity.class);
		downloadIntent.putExtra("download", url);
		startActivity(downloadIntent);
	}

	/**
	 * Makes the link view visible and both action views clickable, then plays their entry
	 * animations. The capture view's visibility is never changed, so only link's visibility tells
	 * whether the actions are shown.
	 */
	private void showActionButtons() {
		link.setVisibility(View.VISIBLE);

		capture.setClickable(true);
		link.setClickable(true);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.buttom_in);
		link.startAnimation(a);
		Animation b = AnimationUtils.loadAnimation(this, R.anim.buttom_out);
		capture.startAnimation(b);
	}

	/**
	 * The exit animations start before link becomes GONE. capture stays visible but stops taking
	 * clicks.
	 */
	private void hideActionButtons() {

		Animation c = AnimationUtils.loadAnimation(this, R.anim.buttom_in_diss);
		link.startAnimation(c);
		Animation d = AnimationUtils.loadAnimation(this,
				R.anim.buttom_out_diss);
		capture.startAnimation(d);

		link.setVisibility(View.GONE);
		link.setClickable(false);
		capture.setClickable(false);
	}

	private void openLink() {
		Intent i = new Intent();
		i.setClass(SelectActivity.this, LinkActivity.class);
		// NEW_TASK launches LinkActivity as the start of a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select;
	}

	@Override
	protected int getTitleResId() {
		return R.string.app_name;
	}

	/**
	 * With the last toast shown at t=10000 ms, a press at 11500 (1500 ms later) exits; a press at
	 * 12500 (2500 ms later) shows the toast again and restarts the window from 12500.
	 */
	private void exitOnDoubleBack() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(SelectActivity.this, getString(R.string.press_back),
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// On exit, the static selection and stack depths are reset because statics outlive the
			// activity and would otherwise carry into the next launch's onPageSelected and
			// onBackPressed.
			BaseTransferFragment.clearSelection();

			BaseTransferFragment.imageStackDepth = 0;
			BaseTransferFragment.videoStackDepth = 0;
			sendBroadcast(new Intent("cn.m15.mimerix.stopapp"));
			super.onBackPressed();
			// Cleared after super.onBackPressed so nothing keeps pointing at a fragment of the
			// finishing activity.
			currentFragment = null;
		}

	}

	final void waitForWifiConnection() {
		// Posts message 1 to the UI handler, then registers for CONNECTIVITY_ACTION broadcasts and
		// opens the system Wi-Fi picker; onResume unregisters the receiver once the user comes
		// back.
		uiHandler.obtainMessage(1).sendToTarget();

		if (wifiReceiver == null) {
			wifiReceiver = new WifiStateReceiver(this);
		}

		registerReceiver(wifiReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		/** 跳转至wifi列表 */
		Intent intent = new Intent();
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		startActivity(intent);
	}

	/**
	 * Does nothing until the options menu exists; otherwise keeps the icon in step with the
	 * checked state.
	 */
	public void setSelectAllChecked(boolean isChecked) {
		if (selectAllItem != null) {
			selectAllItem.setChecked(isChecked);
			selectAllItem.setIcon(isChecked ? R.drawable.select_mode
					: R.drawable.select_mode1);
		}

	}

	/**
	 * 根据当前的选择显示选择栏或主界面的分享操作
	 */
	public void updateSelectionUi() {

		/* 有选中项时显示选择栏并隐藏分享操作 */
		if (MyApplication.instance.selectedFiles != null
				&& MyApplication.instance.selectedFiles.size() > 0) {
			showSelectionBar();
			// link's visibility serves as the flag for whether the floating actions are showing,
			// so they are animated out only once.
			if (link.getVisibility() == View.VISIBLE) {
				hideActionButtons();
			}
			selectionCountText.setText(this.getString(R.string.selection_count,
					MyApplication.instance.selectedFiles.size()));
		} else {

			if (selectAllItem != null) {
				/* 取消全选图标的选中状态 */
				setSelectAllChecked(false);
			}

			/* 显示主界面的分享操作 */
			if (link.getVisibility() == View.GONE) {
				showActionButtons();
			}

			hideSelectionBar();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// A resultCode other than RESULT_OK, or any other request code, leaves every field
		// unchanged.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICES:

			if (resultCode == RESULT_OK) {

				// With RESULT_OK, the capture activity must return an intent whose extras hold
				// "result"; a null intent or extras would throw here.
				Bundle bundle = intent.getExtras();
				String result = bundle.getString("result");
				scanResult = result;
				// 校验二维码
				Pattern pattern = Pattern
						.compile("http://(([a-zA-z0-9]|-)+\\.)+[a-zA-z0-9]+-*");
				Matcher matcher = pattern.matcher(result);

				boolean found = matcher.find();

				if (found) {

					// 校验成功进行下一步操作
					String[] parts = scanResult.split("=");
					if (parts.length > 1) {
						linkValue = parts[1];
					}

					// Shows the raw scanned text for confirmation; ConnectClickListener acts on
					// OK, and Cancel only closes the dialog.
					new AlertDialog.Builder(SelectActivity.this)
							.setTitle(R.string.connect)
							.setMessage(result)
							.setPositiveButton(R.string.ok,
									new ConnectClickListener(SelectActivity.this))
							.setNegativeButton(R.string.cancel, null)
							.create().show();
				}

			}
			break;
		}
	}

	public void showSelectionBar() {
		// The first call inflates the stub and skips animating here, because the new bar has no
		// height until it is laid out (getHeight() would be 0); onLayoutChange plays the slide-in
		// once layout sets the height.
		if (selectionBar == null) {
			selectionBar = ((ViewStub) findViewById(R.id.selection_stub))
					.inflate();

			selectionClearButton = ((ImageView) selectionBar
					.findViewById(R.id.selection_clear));
			selectionClearButton.setOnClickListener(this);

			selectionActionButton = ((ImageView) selectionBar
					.findViewById(R.id.selection_action));
			selectionActionButton.setOnClickListener(this);

			selectionCountText = ((TextView) selectionBar
					.findViewById(R.id.selection_countDesc));
			selectionCountText.setOnClickListener(this);

			selectionBar.addOnLayoutChangeListener(this);
		} else {
			selectionBar.setVisibility(View.VISIBLE);
			selectionClearButton.setClickable(true);
			selectionActionButton.setClickable(true);
			selectionCountText.setClickable(true);

			if (!selectionBarShown) {
				selectionBarShown = true;
				selectionBar.clearAnimation();

				DecelerateInterpolator decelerate = new DecelerateInterpolator(
						3.0f);
				// Starts one bar height below the final spot and slides up over 400 ms; fillAfter
				// keeps the end position.
				TranslateAnimation ani = new TranslateAnimation(0, 0,
						selectionBar.getHeight(), 0);
				ani.setDuration(400);
				ani.setInterpolator(decelerate);
				ani.setFillAfter(true);
				selectionBar.startAnimation(ani);
			}
		}
	}

	public void hideSelectionBar() {
		// Acts only on a bar that exists and is visible, so repeated calls and calls before the
		// first inflate do nothing.
		if (selectionBar != null
				&& selectionBar.getVisibility() == View.VISIBLE) {
			selectionBar.setVisibility(View.GONE);

			selectionClearButton.setClickable(false);
			selectionActionButton.setClickable(false);
			selectionCountText.setClickable(false);

			selectionBarShown = false;
			selectionBar.clearAnimation();

			LinearInterpolator linear = new LinearInterpolator();
			// Slides down by one bar height over 100 ms, after the bar is already GONE.
			TranslateAnimation ani = new TranslateAnimation(0, 0, 0,
					selectionBar.getHeight());
			ani.setDuration(100);
			ani.setInterpolator(linear);
			ani.setFillAfter(true);
			selectionBar.startAnimation(ani);
		}
	}

	@Override
	public void onBackPressed() {
		// Checks run in order: drawer first, then the root of tab 0 or tab 1 (exit), then a nested
		// folder or grid (pop one level), and anything else exits.
		if (drawerOpen) {
			drawerLayout.closeDrawer(Gravity.START);
		} else if (BaseTransferFragment.imageStackDepth == 0
				&& currentFragment instanceof BucketGridFragment) {
			exitOnDoubleBack();
		} else if (BaseTransferFragment.videoStackDepth == 0
				&& currentFragment instanceof BucketListFragment) {
			exitOnDoubleBack();
		} else if (currentFragment instanceof ImageFolderFragment) {
			// Select-all is hidden at the grid or list root, matching what onPageSelected(position) does when
			// the counter is 0.
			selectAllItem.setVisible(false);
			Fragment f = getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(0));

			// Pops the nested fragment from the tab's child back stack; the static depth is
			// decremented to match, and the container fragment becomes current again.
			f.getChildFragmentManager().popBackStack();

			BaseTransferFragment.imageStackDepth--;
			currentFragment = (BucketGridFragment) f;

		}

		else if (currentFragment instanceof MediaGridFragment
				&& SelectActivity.scanPaths != null
				&& SelectActivity.scanPaths.size() > 0) {

			selectAllItem.setVisible(false);
			Fragment f = getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(1));

			f.getChildFragmentManager().popBackStack();

			BaseTransferFragment.videoStackDepth--;
			currentFragment = (BucketListFragment) f;
		} else {

			exitOnDoubleBack();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ap_name:
			showDialog(DIALOG_AP_NAME);
			break;
		// Clears the selection on all five tabs: each tab's fragment, or the fragment nested in
		// it, resets its own marks before the shared static selection is cleared and the bar
		// hidden.
		case R.id.selection_action:
			setSelectAllChecked(false);
			if (pagerAdapter != null) {
				// The nested folder fragment exists only while tab 0 is inside a folder, so it may
				// be null here.
				ImageFolderFragment folderFragment = (ImageFolderFragment) getSupportFragmentManager()
						.findFragmentByTag(pagerAdapter.getFragmentTag(0)).getChildFragmentManager()
						.findFragmentById(R.id.photo_area);
				if (folderFragment != null) {
					folderFragment.resetSelection();
				}
			}

			if (pagerAdapter != null) {
				Fragment filesFrag = getSupportFragmentManager().findFragmentByTag(
						pagerAdapter.getFragmentTag(1));
				// Same rule as onPageSelected: with saved scan paths, the grid to reset is nested
				// in tab 1; without them, tab 1 is the grid.
				if (SelectActivity.scanPaths != null
						&& SelectActivity.scanPaths.size() > 0) {
					MediaGridFragment mediaGrid = (MediaGridFragment) filesFrag
							.getChildFragmentManager().findFragmentById(R.id.fragment_container);
					if (mediaGrid != null) {
						mediaGrid.resetSelection();
					}
				} else {
					MediaGridFragment mediaGrid = (MediaGridFragment) filesFrag;
					mediaGrid.resetSelection();
				}
			}

			if (pagerAdapter != null) {
				AudioListFragment audioFrag = (AudioListFragment) getSupportFragmentManager()
						.findFragmentByTag(pagerAdapter.getFragmentTag(2));
				audioFrag.clearChecked();
			}

			if (pagerAdapter != null) {
				AppSelectFragment appsFrag = (AppSelectFragment) getSupportFragmentManager()
						.findFragmentByTag(pagerAdapter.getFragmentTag(3));
				appsFrag.resetSelection();
			}

			if (pagerAdapter != null) {
				FileBrowserFragment explFrag = (FileBrowserFragment) getSupportFragmentManager()
						.findFragmentByTag(pagerAdapter.getFragmentTag(4));
				explFrag.resetSelection();
			}

			// Runs after every fragment has reset its own view, and clears the shared selection
			// itself.
			BaseTransferFragment.clearSelection();
			hideSelectionBar();
			break;
		// Both the selection_clear view and the count text send the current selection and then
		// hide the bar.
		case R.id.selection_clear:
		case R.id.selection_countDesc:
			BaseTransferFragment.sendFiles(this);
			setSelectAllChecked(false);
			hideSelectionBar();
			break;

		case R.id.link_net:

			hideActionButtons();
			openLink();

			break;

		// The QR scanner result comes back through onActivityResult under REQUEST_CONNECT_DEVICES.
		case R.id.capture_two_dimensional_code:
			hideActionButtons();

			Intent serverIntent = new Intent();
			serverIntent.setClass(SelectActivity.this, CaptureActivity.class);
			serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICES);

			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The editor is opened here once and kept in scanPrefsEditor.
		scanPrefs = getSharedPreferences("scanPath", MODE_PRIVATE);
		scanPrefsEditor = scanPrefs.edit();

		// 读取已保存的扫描路径
		Set scanPathsSet = scanPrefs.getStringSet("pathSet", null);
		// A restored tab 1 keeps the kind it was made as; paths saved since then wait for the next start.
		Fragment restoredTab = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// A null or empty saved set leaves scanPaths as it was.
		if (scanPathsSet != null && scanPathsSet.size() != 0 && !(restoredTab instanceof MediaGridFragment)) {
			scanPaths = new ArrayList(scanPathsSet);
		}

		apNameView = (TextView) findViewById(R.id.ap_name);
		String apName = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("ap_name", Build.MANUFACTURER);
		apNameView.setText(apName);
		apNameView.setOnClickListener(this);

		// Initialize the ViewPager and set an adapter
		ViewPager pager = (ViewPager) findViewById(R.id.pager);

		// With five pages (positions 0 to 4), a limit of 5 keeps every page alive at once. onClick
		// and onPageSelected(position) cast the fragment of every tab.
		pager.setOffscreenPageLimit(5);
		// The adapter's getFragmentTag(n) supplies the tags that later code uses to find each
		// tab's fragment through the support FragmentManager.
		pagerAdapter = new TabsAdapter(this, this);
		pager.setAdapter(pagerAdapter);

		// Bind the tabs to the ViewPager
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		tabStrip.setOnPageChangeListener(this);
		tabStrip.setViewPager(pager);

		mediaLoader = new MediaQueryHandler(this, getContentResolver());

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.drawer_list);

		String[] drawerItems = getResources().getStringArray(
				R.array.drawer_list_item);
		drawerList.setAdapter(new IconArrayAdapter(this,
				R.layout.drawer_list_item, R.id.drawer_item_title, drawerItems));
		drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

		// The toolbar comes from BaseActivity; the toggle is synced in onPostCreate and receives
		// configuration changes and menu taps.
		drawerToggle = new NavDrawerToggle(this, this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);

		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.please_wait));
		progressDialog.dismiss();

		link = (TextView) findViewById(R.id.link_net);
		capture = (TextView) findViewById(R.id.capture_two_dimensional_code);

		link.setOnClickListener(this);
		capture.setOnClickListener(this);

		// No files are selected at start, so the floating actions show first.
		showActionButtons();

		// Runs the background scan started with this activity.
		new ScanFilesTask(this)
		.execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Pre-fills the stored AP name and puts the cursor at its end; ApNameDialogListener gets
		// the edit text and preferences to act on OK.
		case DIALOG_AP_NAME: {
			LayoutInflater factory = getLayoutInflater();
			final View textEntryView = factory.inflate(
					R.layout.dialog_ap_name, null);
			final EditText editText = (EditText) textEntryView
					.findViewById(R.id.ap_name_editview);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(SelectActivity.this);
			String apName = sp.getString("ap_name",
					Build.MANUFACTURER);
			editText.setText(apName);
			editText.setSelection(apName.length());

			return new AlertDialog.Builder(SelectActivity.this)
					.setTitle(R.string.ap_name)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new ApNameDialogListener(SelectActivity.this,
									editText, sp))
					.setNegativeButton(R.string.cancel,
							new KeepDialogOpenListener(SelectActivity.this))
					.create();
		}
		}
		// Any id other than DIALOG_AP_NAME yields null.
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create the menu from the xml file
		getMenuInflater().inflate(R.menu.main, menu);
		selectAllItem = menu.findItem(R.id.action_select_all);
		// Select-all shows for an image folder only when inside one (depth not 0), and always for
		// audio, media grid and app fragments; any other current fragment, or null, hides it.
		if ((BaseTransferFragment.imageStackDepth != 0 && currentFragment instanceof ImageFolderFragment)
			|| 	currentFragment instanceof AudioListFragment
			|| currentFragment instanceof MediaGridFragment
				|| currentFragment instanceof AppSelectFragment) {
			selectAllItem.setVisible(true);
		} else {
			selectAllItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Sends the same stop broadcast as the double-back exit, before the activity is torn down.
		sendBroadcast(new Intent("cn.m15.mimerix.stopapp"));
		super.onDestroy();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Fires after each layout of the bar, so a freshly inflated bar has its real height here
		// and can slide in over 200 ms.
		selectionBar.setVisibility(View.VISIBLE);
		if (!selectionBarShown) {
			selectionBarShown = true;
			selectionBar.clearAnimation();

			DecelerateInterpolator decelerate = new DecelerateInterpolator();
			TranslateAnimation ani = new TranslateAnimation(0, 0,
					selectionBar.getHeight(), 0);
			ani.setDuration(200);
			ani.setInterpolator(decelerate);
			ani.setFillAfter(true);
			selectionBar.startAnimation(ani);
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// An intent with action "exit_application" finishes this activity.
		if ("exit_application".equals(newIntent.getAction())) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle your other action bar items...
		switch (item.getItemId()) {
		case R.id.action_select_all:
			// Flips the checked state first, then picks the icon from the new state;
			// currentFragment must be non-null for startSelectAll.
			selectAllItem.setChecked(!selectAllItem.isChecked());
			selectAllItem
					.setIcon(selectAllItem.isChecked() ? R.drawable.select_mode
							: R.drawable.select_mode1);

			currentFragment.startSelectAll();

			break;
		}

		// Select-all also falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Avoid swipe the drawer when we're trying swipe the ViewPager tabs
		tabStrip.getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onPageSelected(int position) {
		// Select-all is hidden at the root of tab 0, at the root of a nested tab 1, and always on
		// tab 4; a flat tab 1 and tabs 2 and 3 show it.
		if ((position == 0 && BaseTransferFragment.imageStackDepth == 0)
				|| (position == 1 && BaseTransferFragment.videoStackDepth == 0 && SelectActivity.scanPaths != null
						&& SelectActivity.scanPaths.size() > 0)
				|| position == 4) {
			selectAllItem.setVisible(false);
		} else {

			selectAllItem.setVisible(true);

		}

		if (position == 0) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(0));

			// A depth of 0 means no folder is open, so the container fragment is current;
			// otherwise the folder nested in photo_area is.
			if (BaseTransferFragment.imageStackDepth == 0) {
				currentFragment = (BucketGridFragment) f;
			} else {
				currentFragment = ((ImageFolderFragment) f.getChildFragmentManager()
						.findFragmentById(R.id.photo_area));

				// Inside a folder on tab 0, the box is checked only when fullImageBuckets holds
				// BaseActivity.shareUrl.
				setSelectAllChecked(BaseTransferFragment.fullImageBuckets
						.contains(BaseActivity.shareUrl));
			}
		}

		if (position == 1) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(1));

			if (SelectActivity.scanPaths != null
					&& SelectActivity.scanPaths.size() > 0) {

				if (BaseTransferFragment.videoStackDepth == 0) {
					currentFragment = (BucketListFragment) f;
				} else {
					currentFragment = (MediaGridFragment) f.getChildFragmentManager()
							.findFragmentById(R.id.fragment_container);

					// Inside a nested grid on tab 1, the box is checked only when fullVideoBuckets
					// holds BaseActivity.shareText.
					setSelectAllChecked(BaseTransferFragment.fullVideoBuckets
							.contains(BaseActivity.shareText));

				}

			} else {
				currentFragment = (MediaGridFragment) f;
			}

			// fileGroups is keyed by tab position. IntPair.second (the count) is compared against that tab's
			// total to set the select-all state.
			if (BaseTransferFragment.fileGroups.get(1) != null) {

				updateCheckState(((IntPair) BaseTransferFragment.fileGroups
						.get(1)).second,
						BaseTransferFragment.videoBucketSize);
			} else {

				// No entry for this tab means nothing is selected on it, so the box is unchecked.
				selectAllItem.setChecked(false);

				selectAllItem.setIcon(R.drawable.select_mode1);
			}
		}

		if (position == 2) {
			currentFragment = (AudioListFragment) getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(2));

			if (BaseTransferFragment.fileGroups.get(2) != null) {

				updateCheckState(((IntPair) BaseTransferFragment.fileGroups
						.get(2)).second,
						BaseTransferFragment.audioCount);
			} else {

				selectAllItem.setChecked(false);

				selectAllItem.setIcon(R.drawable.select_mode1);
			}
		}

		if (position == 3) {
			currentFragment = (AppSelectFragment) getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(3));
			if (BaseTransferFragment.fileGroups.get(3) != null) {

				updateCheckState(((IntPair) BaseTransferFragment.fileGroups
						.get(3)).second,
						BaseTransferFragment.appCount);
			} else {

				selectAllItem.setChecked(false);

				selectAllItem.setIcon(R.drawable.select_mode1);
			}
		}

		// Tab 4 sets no checked state; select-all is hidden there.
		if (position == 4) {
			currentFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag(
					pagerAdapter.getFragmentTag(4));
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the Wi-Fi picker, the receiver registered by waitForWifiConnection is
		// dropped, then the selection UI is refreshed against the current selection.
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}

		 updateSelectionUi();

	}

	/**
	 * Checked only when every item is selected and at least one exists: 12 of 12 checks it, 11 of
	 * 12 and 0 of 0 do not.
	 */
	public void updateCheckState(int selectedCount, int totalCount) {
		if (selectedCount == totalCount && selectedCount != 0) {
			selectAllItem.setChecked(true);
		} else {
			selectAllItem.setChecked(false);
		}

		selectAllItem.setIcon(selectAllItem.isChecked() ? R.drawable.select_mode
				: R.drawable.select_mode1);

	}

}
