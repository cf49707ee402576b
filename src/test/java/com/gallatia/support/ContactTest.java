package com.gallatia.support;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gallatia.support.activity.ContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hearing care professional's contact details. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private final Host host = new Host();
    private ContactActivity contact;

    private void open() {
        HomeTest.openFromHome(host, 3);
        contact = host.top(ContactActivity.class);
    }

    private EditText field(int id) {
        return (EditText) contact.findViewById(id);
    }

    private boolean valid(int icon) {
        return contact.findViewById(icon).isSelected();
    }

    private boolean editing() {
        return contact.findViewById(R.id.saveButton).getVisibility() == View.VISIBLE;
    }

    private static String stored(String key) {
        return SupportApp.getInstance().getFromSharedPrefs(key);
    }

    private static void phoneHas(Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(SupportApp.getInstance().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void editIconEditsAndSaveStoresAllThree() {
        SupportApp.getInstance().saveInSharedPrefs("hcpName", "Dr. Ear");
        open();
        assertEquals("Dr. Ear", field(R.id.txt_name_hcp).getText().toString());
        assertFalse(editing());

        shadowOf(contact).clickMenuItem(R.id.ic_edit);
        assertTrue(editing());
        assertEquals("Edit contact", ((TextView) contact.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(field(R.id.txt_phone).isFocused());
        field(R.id.txt_phone).setText("020 123 4567");
        field(R.id.text_email).setText("ear@clinic.example");
        contact.findViewById(R.id.saveButton).performClick();

        assertFalse(editing());
        assertEquals("Dr. Ear", stored("hcpName"));
        assertEquals("020 123 4567", stored("hcpPhone"));
        assertEquals("ear@clinic.example", stored("hcpEmail"));
    }

    @Test
    public void tappingAnEmptyBoxEditsAndBackOrDoneStores() {
        open();
        contact.findViewById(R.id.emailBox).performClick();
        assertTrue(editing());
        assertTrue(field(R.id.text_email).isFocused());
        field(R.id.text_email).setText("ear@clinic.example");
        host.back();
        assertFalse(editing());
        host.top(ContactActivity.class);
        assertEquals("ear@clinic.example", stored("hcpEmail"));

        contact.findViewById(R.id.nameBox).performClick();
        assertTrue(editing());
        field(R.id.txt_name_hcp).setText("Dr. Hear");
        field(R.id.text_email).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(editing());
        assertEquals("Dr. Hear", stored("hcpName"));
    }

    @Test
    public void validityIconsFollowTheText() {
        open();
        field(R.id.txt_name_hcp).setText("A");
        assertFalse(valid(R.id.iv_name_hcp));
        field(R.id.txt_name_hcp).setText("Al");
        assertTrue(valid(R.id.iv_name_hcp));
        field(R.id.txt_phone).setText("call me");
        assertFalse(valid(R.id.iv_phone));
        field(R.id.txt_phone).setText("+31 20 123 4567");
        assertTrue(valid(R.id.iv_phone));
        field(R.id.text_email).setText("ear@");
        assertFalse(valid(R.id.iv_email));
        field(R.id.text_email).setText("ear@clinic.example");
        assertTrue(valid(R.id.iv_email));
    }

    @Test
    public void outsideEditModeAFilledPhoneDialsAndAFilledEmailWrites() {
        SupportApp.getInstance().saveInSharedPrefs("hcpPhone", "0201234567");
        SupportApp.getInstance().saveInSharedPrefs("hcpEmail", "ear@clinic.example");
        phoneHas(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0201234567")), "com.example.dialer");
        phoneHas(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "ear@clinic.example", null)), "com.example.mail");
        open();

        contact.findViewById(R.id.phoneBox).performClick();
        contact.findViewById(R.id.emailBox).performClick();
        host.settle();
        assertFalse(editing());
        Intent chooser = host.externalIntents.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0201234567", dial.getDataString());
        Intent mail = host.externalIntents.get(1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("ear@clinic.example", mail.getData().getSchemeSpecificPart());
    }
}
