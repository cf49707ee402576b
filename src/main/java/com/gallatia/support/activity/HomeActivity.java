/*
 * Runs the home screen: it shows the device image, starts the manual download service and reports
 * its progress, and lists the app's sections. onCreate loads a stored device image, or shows a
 * fallback while a network request fetches it. It then starts the service in update-check mode if
 * content was downloaded before, or in full-download mode if not. Local broadcasts from the
 * service drive the progress bar and status text. A finished download sets the stored content
 * flag, enables every menu item and reloads the image; a failure offers a retry.
 */
package com.gallatia.support.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Image;
import com.gallatia.support.bo.menu.MenuItem;
import com.gallatia.support.service.DownloadManualService;
import com.gallatia.support.service.DownloadManualService.DOWNLOAD_STATUS;
import com.gallatia.support.service.request.GallatiaGetManualImages;
import com.gallatia.support.service.spice.AFLResizerRetroFitSpiceService;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.NonScrollingListView;
import com.gallatia.support.view.adapter.MenuListAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Home Activity contains the List of Menus like My Device, UserGuide, Troubleshoot,Contact and Settings
 * 
 **/
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Also sent to the download service as the activity_name extra and used as the log tag.
	 */
	private static final String TAG = "HomeActivity";

	/**
	 * Marks the settings launch so onActivityResult can pick out its result.
	 */
	private static final int SETTINGS_ACTIVITY_REQUEST_CODE = 7564;

	private NonScrollingListView menuList;
	/**
	 * Runs the device image request; started in onStart and stopped in onStop.
	 */
	private SpiceManager aflSpiceManager = new SpiceManager(AFLResizerRetroFitSpiceService.class);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_support_home);
		initializeToolbar();

		// device image
		loadDeviceImage();

		setToolbarTitle(SupportApp.getInstance().getDeviceName(getString(R.string.screen_label_home)));

		// The stored flag, set when a download finishes, picks between an update check and a full
		// download; the chosen string becomes the extra key, which the service receives set to
		// true.
		boolean isContentAvailable = SupportApp.getInstance().getFromSharedPrefs("hasContentDownloaded", false);
		String downloadExtra = isContentAvailable ? "update_contents" : "download_manual";
		downloadManualOrCheckForUpdates(downloadExtra);

		menuList = (NonScrollingListView) findViewById(R.id.menuList);
		menuList.setAdapter(new MenuListAdapter(this, createMenu()));
		menuList.setOnItemClickListener(this);

		// Make list view height as per childs
		setListViewHeightBasedOnChildren(menuList);
	}

	private void loadDeviceImage() {
		// The image is stored under this file name; when the file is absent, the fallback drawable
		// stays until the request reports success.
		if (SupportApp.getInstance().doesImageExists("myDevice_afl.png")) {
			loadImage("myDevice_afl.png", (ImageView) findViewById(R.id.deviceImage));
		} else {
			((ImageView) findViewById(R.id.deviceImage)).setImageResource(R.drawable.gallatia_fallback);
			aflSpiceManager.execute(new GallatiaGetManualImages(new Image("myDevice_afl.png", SupportApp.getInstance()
					.getMyDeviceFromSharedPrefs().getImageUrl())), "myDevice_afl.png", -1L,
					new MainImageDownloadRequestListener());
		}
	}

	/**
	 * Registers for download status broadcasts and starts the manual download service.
	 * 
	 * @param requestType
	 *            extra key telling the service whether to download the manual or check for updates
	 */
	private void downloadManualOrCheckForUpdates(final String requestType) {
		// The receiver is registered on every call, including retries, and unregisters itself on
		// statuses 50, 66, 70, 48, 67 and 71, or when the screen is destroyed.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(downloadStatusBroadcastReceiver,
				new IntentFilter("manual_download_status"));
		Intent downloadManualIntent = new Intent(this, DownloadManualService.class);
		downloadManualIntent.putExtra("activity_name", TAG);
		downloadManualIntent.putExtra(requestType, true);
		// The device id is read from shared preferences on each call, so a retry sends the current
		// value.
		downloadManualIntent.putExtra("extra_device_id", SupportApp.getInstance().getFromSharedPrefs("deviceId"));
		this.startService(downloadManualIntent);
	}

	/**
	 * A retry always asks for a full download, whatever the stored flag says, and clears the error
	 * styling before any new status arrives.
	 */
	private void retryDownload() {
		downloadManualOrCheckForUpdates("download_manual");
		updateDownloadInfoText(getString(R.string.download_button_status));

	}

	/**
	 * The three content-backed items take a string key and the stored content flag, while contact
	 * and settings take resolved strings; the order here is the order on screen.
	 */
	private List<MenuItem> createMenu() {
		final List<MenuItem> menuList = new ArrayList<MenuItem>();
		final boolean isContentAvailable = SupportApp.getInstance().getFromSharedPrefs("hasContentDownloaded", false);
		menuList.add(new MenuItem(MenuItem.MY_DEVICE, R.drawable.ic_my_device, "sectionMyDeviceTitle", isContentAvailable));
		menuList.add(new MenuItem(MenuItem.USERGUIDE, R.drawable.ic_userguide, "sectionUserGuideTitle", isContentAvailable));
		menuList.add(new MenuItem(MenuItem.TROUBLESHOOTING, R.drawable.ic_troubleshoot, "sectionTroubleshootTitle", isContentAvailable));
		menuList.add(new MenuItem(MenuItem.CONTACT, getString(R.string.menu_item_contact), R.drawable.ic_contact));
		menuList.add(new MenuItem(MenuItem.SETTINGS, getString(R.string.menu_item_settings), R.drawable.ic_settings));
		return menuList;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Settings returns early because it is launched for a result; an unknown id returns
		// without navigating.
		final MenuItem menuItem = ((MenuListAdapter) parent.getAdapter()).getItem(position);
		final Intent intent;
		switch (menuItem.getId()) {
		case MenuItem.MY_DEVICE:
			intent = new Intent(this, MyDeviceActivity.class);
			break;
		case MenuItem.USERGUIDE:
			intent = new Intent(this, UserguideActivity.class);
			break;
		case MenuItem.TROUBLESHOOTING:
			intent = new Intent(this, TroubleshootActivity.class);
			break;
		case MenuItem.CONTACT:
			intent = new Intent(this, ContactActivity.class);
			// Opened as a regular screen, so ContactActivity keeps its back arrow and slides out
			// to the right.
			intent.putExtra("open_as_overlay_extra", false);
			break;
		case MenuItem.SETTINGS:
			final Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivityForResult(settingsIntent, SETTINGS_ACTIVITY_REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.stay_there);
			return;
		default:
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.stay_there);
	}

	/**
	 * Handles one status per broadcast and ignores statuses not listed. The final statuses
	 * unregister the receiver, so a retry registers it again before restarting the service.
	 */
	private final BroadcastReceiver downloadStatusBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("manual_download_status")) {
				int downloadProgress = intent.getExtras().getInt("manual_download_status_extra");
				int currentDownload;
				int totalDownload;
				switch (downloadProgress) {
				case DOWNLOAD_STATUS.START:
					((SmoothProgressBar) findViewById(R.id.downloadProgress)).setIndeterminate(true);
					findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
					findViewById(R.id.downloadIndicator).setVisibility(View.VISIBLE);
					break;
				case DOWNLOAD_STATUS.DOWNLOADING_DATA:
					updateDownloadInfoText(getString(R.string.download_status_text));
					findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
					findViewById(R.id.downloadIndicator).setVisibility(View.VISIBLE);
					break;
				case DOWNLOAD_STATUS.DOWNLOADING_IMAGES:
					updateDownloadInfoText(getString(R.string.download_status_images));
					((MenuListAdapter) menuList.getAdapter()).notifyDataSetChanged();
					findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
					findViewById(R.id.downloadIndicator).setVisibility(View.VISIBLE);
					break;
				// Switches the bar from indeterminate to a count: for 3 of 12 images, max becomes
				// 12, progress becomes 3, and the text shows both numbers.
				case DOWNLOAD_STATUS.DOWNLOADING_IMAGES_PROGRESS:
					currentDownload = intent.getExtras().getInt("manual_image_current_download_extra");
					totalDownload = intent.getExtras().getInt("manual_image_total_download_extra");
					updateDownloadInfoText(String.format(getString(R.string.download_status_image_x_of_x), currentDownload, totalDownload));
					((SmoothProgressBar) findViewById(R.id.downloadProgress)).setIndeterminate(false);
					((SmoothProgressBar) findViewById(R.id.downloadProgress)).setMax(totalDownload);
					((SmoothProgressBar) findViewById(R.id.downloadProgress)).setProgress(currentDownload);
					break;
				case DOWNLOAD_STATUS.FINISHING:
					onFinishDownloading();
					break;
				case DOWNLOAD_STATUS.DONE:
					// The flag makes the next launch check for updates instead of downloading;
					// loadDeviceImage runs again so a stored image can replace the fallback.
					SupportApp.getInstance().saveInSharedPrefs("hasContentDownloaded", true);
					findViewById(R.id.downloadProgress).setVisibility(View.INVISIBLE);
					readyToGo();
					loadDeviceImage();
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
					break;
				case DOWNLOAD_STATUS.FAILED:
				// Both failure kinds show the same error and retry link.
				case DOWNLOAD_STATUS.FAILED_NO_NETWORK:
					onError();
					findViewById(R.id.downloadProgress).setVisibility(View.INVISIBLE);
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
					break;
				// Update checks that end without a new download leave the status area unchanged
				// and only stop listening.
				case DOWNLOAD_STATUS.UP_TO_DATE:
				case DOWNLOAD_STATUS.UPDATE_FAILED:
				case DOWNLOAD_STATUS.UPDATE_FAILED_NO_NETWORK:
					LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
					break;
				}
			}
		}
	};

	/**
	 * Undoes the onError styling: hides the retry link, restores gray text and removes the icon.
	 */
	private void updateDownloadInfoText(final String text) {
		((TextView) findViewById(R.id.statusText)).setText(text);
		findViewById(R.id.actionText).setVisibility(View.GONE);
		((TextView) findViewById(R.id.statusText)).setTextColor(getResources().getColor(R.color.gray));
		((TextView) findViewById(R.id.statusText)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	private void onFinishDownloading() {
		((SmoothProgressBar) findViewById(R.id.downloadProgress)).progressiveStop();
	}

	/**
	 * Turns the status line red with an error icon and shows the action text as a retry link; each
	 * failure replaces its click listener.
	 */
	private void onError() {
		((TextView) findViewById(R.id.statusText)).setText(getString(R.string.download_status_went_wrong));
		((TextView) findViewById(R.id.statusText)).setTextColor(getResources().getColor(R.color.red));
		findViewById(R.id.statusText).invalidate();

		findViewById(R.id.actionText).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.statusText)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dl_error),
				null, null, null);

		findViewById(R.id.actionText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				retryDownload();
			}
		});
	}

	/**
	 * Marks the status with a check icon, enables every menu item and saves the content flag
	 * again; the whole download indicator is hidden after a 750 ms delay.
	 */
	private void readyToGo() {
		((TextView) findViewById(R.id.statusText)).setText(getString(R.string.download_status_ready_to_go));
		findViewById(R.id.statusText).invalidate();
		((TextView) findViewById(R.id.statusText)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
				R.drawable.dl_done_check), null);

		// enable all menu item
		((MenuListAdapter) menuList.getAdapter()).enableAllItems();
		SupportApp.getInstance().saveInSharedPrefs("hasContentDownloaded", true);
		final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.downloadIndicator).setVisibility(View.GONE);
			}
		};

		// The Handler binds to the thread running readyToGo, the main thread for local broadcasts,
		// so the delayed view change runs there too.
		new Handler().postDelayed(refresh, 750L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SupportApp.getInstance().getGoogleAnalytics().logScreenView("Home");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case SETTINGS_ACTIVITY_REQUEST_CODE:
			// RESULT_FINISH_ALL from settings closes this screen as well; other settings results
			// are ignored.
			if (resultCode == RESULT_FINISH_ALL) {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		aflSpiceManager.start(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// A download may still be running; its later statuses must not reach this closed screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadStatusBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		try {
			// Errors while stopping are logged, so super.onStop still runs.
			aflSpiceManager.shouldStop();
		} catch (Exception e) {
			Logger.W(TAG, e.getMessage(), e);
		}
		super.onStop();
	}

	/**
	 * On success it loads the stored image whatever the Boolean value; on failure it only logs, so
	 * the fallback image stays.
	 */
	private class MainImageDownloadRequestListener implements RequestListener<Boolean> {

		@Override
		public void onRequestFailure(final SpiceException e) {
			Logger.I(TAG, e.getMessage(), e);
		}

		@Override
		public void onRequestSuccess(final Boolean result) {
			loadImage("myDevice_afl.png", (ImageView) findViewById(R.id.deviceImage));
		}
	}
}
