/*
 * Robolectric tests for sign-in, the home screen, the contact page and the app-wide font.
 * typeAndSignIn opens LoginScreen, fills both fields and taps the button, leaving the test to wait
 * for the result. The tests check the saved preferences after a good sign-in, the server's refusal
 * message, the empty-field errors, and skipping the form when already signed in. They also check
 * the offer list, the home buttons, and that the contact WebView keeps links inside.
 */
package com.lannolix.bhaiaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 7 and 8: sign in, home, contact us and the app font. */
public class SignInTest extends Harness {

    private LoginScreen typeAndSignIn(String mno, String password) {
        LoginScreen login = Robolectric.setupActivity(LoginScreen.class);
        ((EditText) login.findViewById(R.id.et_mno)).setText(mno);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signInKeepsLoginAndOpensHome() throws Exception {
        LoginScreen login = typeAndSignIn(ASHA, "asha123");
        // The screen finishes only after a successful reply, so this waits for the round trip.
        await(login::isFinishing);
        assertEquals(HomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loginPrefs().getBoolean("saveLogin", false));
        assertEquals("Asha Verma", loginPrefs().getString("name", ""));
        assertEquals(ASHA, loginPrefs().getString("mno", ""));
        // The backend records which pages were reached over HTTPS, and the login page must be one
        // of them.
        assertTrue("credentials go over HTTPS", backend.securePages.contains("login.php"));
        TextView field = login.findViewById(R.id.et_mno);
        // The field's font family equals the fontname resource, which shows overrideFonts ran on
        // the form.
        assertEquals(login.getString(R.string.fontname), shadowOf(field.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void refusedSignInShowsToast() throws Exception {
        LoginScreen login = typeAndSignIn(ASHA, "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the sign-in flag unset and starts no other screen.
        assertFalse(loginPrefs().getBoolean("saveLogin", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreFlagged() {
        LoginScreen login = typeAndSignIn("", "asha123");
        assertEquals("Please enter mobile number", ((EditText) login.findViewById(R.id.et_mno)).getError().toString());
        // A new activity is used for each case, so the first field's error does not carry over.
        login = typeAndSignIn(ASHA, "");
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.et_password)).getError().toString());
    }

    @Test
    public void signedInGoesStraightHome() {
        signedIn(ASHA);
        // Only create runs: the saved flag makes onCreate finish and start HomeScreen before any
        // layout is set.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).create().get();
        assertTrue(login.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeListsOffersAndOpensScreens() throws Exception {
        signedIn(ASHA);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        RecyclerView offers = home.findViewById(R.id.rv_offers);
        await(() -> offers.getAdapter().getItemCount() == 2);
        // Two waits: first for the data to reach the adapter, then for the rows to be laid out.
        // Each offer row is itself a TextView.
        await(() -> offers.getChildCount() == 2);
        assertEquals("20% off your first home cleaning", ((TextView) offers.getChildAt(0)).getText().toString());
        int[] buttons = {R.id.btn_services, R.id.btn_history, R.id.btn_contact};
        Class<?>[] screens = {ServicesScreen.class, ServiceHistory.class, ContactUs.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void contactUsLoadsPageAndKeepsLinksInside() {
        ContactUs contact = Robolectric.setupActivity(ContactUs.class);
        WebView web = contact.findViewById(R.id.webview);
        assertEquals("http://bookings.example/contact", shadowOf(web).getLastLoadedUrl());
        // Returning true after loading the link in the same WebView keeps navigation inside the
        // app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://bookings.example/faq"));
        assertEquals("http://bookings.example/faq", shadowOf(web).getLastLoadedUrl());
    }
}
