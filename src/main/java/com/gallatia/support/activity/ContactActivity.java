/*
 * Shows one contact card with name, phone and email fields, read from and saved back to shared
 * preferences under the keys hcpName, hcpPhone and hcpEmail. The screen starts in view mode. The
 * toolbar edit item, a tap on an empty field box, or any box tap while editing switches into edit
 * mode. Saving, the keyboard Done action on email, or back leaves edit mode and writes all three
 * values. Each text change re-checks every field and marks its paired indicator image selected
 * when the value looks valid. In view mode a tap on a filled phone or email box hands the value to
 * a dialer or mail app.
 */
package com.gallatia.support.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.view.ContactEditText;

import java.util.HashMap;
import java.util.List;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "ContactActivty";
	/**
	 * Pairs each input field with the indicator image that toggleValidity marks selected; it is
	 * filled at the end of onCreate.
	 */
	private HashMap<EditText, ImageView> mInputItemMap = new HashMap<EditText, ImageView>();
	/**
	 * True while the fields are editable; set only by changeEditMode and read by the menu, box
	 * taps and back handling.
	 */
	private boolean inEditMode;
	private ContactEditText hcpName;
	private TextView toolbarTitle;
	private ContactEditText hcpPhone;
	private ContactEditText hcpEmail;
	private static final int PICK_CONTACT_REQUEST = 1010;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_contact);
		initializeToolbar(R.string.title_contact);

		findViewById(R.id.saveButton).setOnClickListener(this);
		toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
		findViewById(R.id.ic_back).setOnClickListener(this);
		findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
		// When opened as an overlay, the back icon becomes an exit icon; onBackPressed reads the
		// same extra to pick the slide-down exit animation.
		if (getIntent().getExtras().getBoolean("open_as_overlay_extra", false)) {
			((ImageView) findViewById(R.id.ic_back)).setImageResource(R.drawable.ic_exit);
		}
		findViewById(R.id.nameBox).setOnClickListener(this);
		findViewById(R.id.phoneBox).setOnClickListener(this);
		findViewById(R.id.emailBox).setOnClickListener(this);
		final ImageView hcpNameImage = (ImageView) findViewById(R.id.iv_name_hcp);
		hcpName = (ContactEditText) findViewById(R.id.txt_name_hcp);
		hcpName.setBackgroundDrawable(null);
		// Text is loaded before the watcher is attached below, so these calls do not update the
		// indicators; onResume runs toggleValidity for that.
		hcpName.setText(SupportApp.getInstance().getFromSharedPrefs("hcpName"));

		final ImageView phoneImage = (ImageView) findViewById(R.id.iv_phone);
		hcpPhone = (ContactEditText) findViewById(R.id.txt_phone);
		hcpPhone.setBackgroundDrawable(null);
		hcpPhone.setText(SupportApp.getInstance().getFromSharedPrefs("hcpPhone"));

		final ImageView emailImage = (ImageView) findViewById(R.id.iv_email);
		hcpEmail = (ContactEditText) findViewById(R.id.text_email);
		hcpEmail.setBackgroundDrawable(null);
		hcpEmail.setText(SupportApp.getInstance().getFromSharedPrefs("hcpEmail"));

		hcpEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
				// Done on the email field ends editing and saves; returning false leaves the
				// keyboard's own Done handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					closeEditMode();
				}
				return false;
			}
		});

		hcpName.addTextChangedListener(mTextWatcher);
		hcpPhone.addTextChangedListener(mTextWatcher);
		hcpEmail.addTextChangedListener(mTextWatcher);

		mInputItemMap.put(hcpName, hcpNameImage);
		mInputItemMap.put(hcpPhone, phoneImage);
		mInputItemMap.put(hcpEmail, emailImage);

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The edit item hides while editing; changeEditMode calls invalidateOptionsMenu so this
		// runs again after each switch.
		menu.findItem(R.id.ic_edit).setVisible(!inEditMode);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.ic_edit:
			enableEditMode();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void enableEditMode(final View mInputField) {
		changeEditMode(true, mInputField);
	}

	/**
	 * Picks the first empty field in name, phone, email order, and falls back to name when all are
	 * filled; with a name set and phone empty, for example, the phone field gets focus.
	 */
	private void enableEditMode() {
		// focus the first edittext whose text is empty and display keyboard
		// priority of nameEdittext .. phoneEditText .. emailEditext
		changeEditMode(true, hcpName.getText().length() == 0 ? hcpName : hcpPhone.getText().length() == 0 ? hcpPhone : hcpEmail
				.getText().length() == 0 ? hcpEmail : hcpName);
	}

	/**
	 * Applies one mode to the whole screen: while editing, the save button replaces the back icon,
	 * the title changes, and all three fields are enabled or disabled together. Focus and the
	 * keyboard go to the view only when entering with a non-null view; leaving clears focus from
	 * every field.
	 */
	private void changeEditMode(final boolean enable, final View focusView) {
		inEditMode = enable;
		findViewById(R.id.saveButton).setVisibility(enable ? View.VISIBLE : View.GONE);

		findViewById(R.id.ic_back).setVisibility(!enable ? View.VISIBLE : View.GONE);
		toolbarTitle.setText(getString(enable ? R.string.title_contact_editmode : R.string.title_contact));
		hcpName.setEnabled(enable);
		hcpEmail.setEnabled(enable);
		hcpPhone.setEnabled(enable);
		invalidateOptionsMenu();
		if (enable) {
			if (focusView != null) {
				focusView.requestFocus();
				showTheKeyboard(focusView);
			}
		} else {
			hcpName.clearFocus();
			hcpEmail.clearFocus();
			hcpPhone.clearFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SupportApp.getInstance().getGoogleAnalytics().logScreenView("Contact");
		// Brings the indicators in line with the text loaded in onCreate, which was set before the
		// watcher was attached.
		toggleValidity();
	}

	/**
	 * Values are saved as typed, untrimmed, whether or not they passed toggleValidity.
	 */
	private void closeEditMode() {
		changeEditMode(false, null);
		SupportApp.getInstance().saveInSharedPrefs("hcpName", hcpName.getText().toString());
		SupportApp.getInstance().saveInSharedPrefs("hcpEmail", hcpEmail.getText().toString());
		SupportApp.getInstance().saveInSharedPrefs("hcpPhone", hcpPhone.getText().toString());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.nameBox:
			// A filled name has no action outside edit mode, so a tap there does nothing.
			if (hcpName.getText().length() == 0 || inEditMode) {
				enableEditMode(hcpName);
			}
			break;
		case R.id.phoneBox:
			if (hcpPhone.getText().length() == 0 || inEditMode) {
				enableEditMode(hcpPhone);
			} else {
				callIntent(hcpPhone.getText().toString());
			}
			break;
		case R.id.emailBox:
			if (hcpEmail.getText().length() == 0 || inEditMode) {
				enableEditMode(hcpEmail);
			} else {
				emailIntent(hcpEmail.getText().toString());
			}
			break;
		case R.id.ic_back:
			onBackPressed();
			break;
		case R.id.saveButton:
			closeEditMode();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While editing, back saves and returns to view mode instead of leaving the screen.
		if (inEditMode) {
			closeEditMode();
		} else {
			super.onBackPressed();
			if (getIntent().getExtras().getBoolean("open_as_overlay_extra", false)) {
				overridePendingTransition(R.anim.stay_there, R.anim.slide_out_down);
			} else {
				overridePendingTransition(R.anim.stay_there, R.anim.slide_out_right);
			}
		}
	}

	/**
	 * A field initializer, so it exists before onCreate attaches it; each keystroke re-validates
	 * all three fields, not only the changed one.
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			toggleValidity();
		}

		@Override
		public void afterTextChanged(final Editable s) {
		}
	};

	private void toggleValidity() {
		// The name is valid when its trimmed text is not empty and its untrimmed length is at
		// least two, so " a" passes while "a" does not.
		if (!TextUtils.isEmpty(hcpName.getText().toString().trim()) && hcpName.getText().toString().length() >= 2) {
			mInputItemMap.get(hcpName).setSelected(true);
		} else {
			mInputItemMap.get(hcpName).setSelected(false);
		}
		// Phone and email are trimmed, then matched against the platform patterns for phone
		// numbers and email addresses.
		if (!TextUtils.isEmpty(hcpPhone.getText().toString().trim())
				&& Patterns.PHONE.matcher(hcpPhone.getText().toString().trim()).matches()) {
			mInputItemMap.get(hcpPhone).setSelected(true);
		} else {
			mInputItemMap.get(hcpPhone).setSelected(false);
		}
		if (!TextUtils.isEmpty(hcpEmail.getText().toString().trim())
				&& Patterns.EMAIL_ADDRESS.matcher(hcpEmail.getText().toString().trim()).matches()) {
			mInputItemMap.get(hcpEmail).setSelected(true);
		} else {
			mInputItemMap.get(hcpEmail).setSelected(false);
		}
	}

	private void emailIntent(final String email) {
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));

		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// With exactly one mail app the intent opens directly, with several the user picks one,
		// and with none the tap does nothing.
		if (resolveInfo.size() == 1) {
			startActivity(emailIntent);
		} else if (resolveInfo.size() > 1) {
			startActivity(Intent.createChooser(emailIntent, getString(R.string.select_email_app)));
		}
	}

	private void callIntent(final String number) {
		// ACTION_DIAL only puts the number into a dialer; the chooser is shown whenever at least
		// one app handles it, and nothing happens when none does.
		final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(callIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			startActivity(Intent.createChooser(callIntent, getString(R.string.select_dailer_app)));
		}
	}

}
