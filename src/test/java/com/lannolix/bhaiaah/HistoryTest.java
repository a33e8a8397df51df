/*
 * Robolectric tests for the service history list and the request details screen where a finished
 * request is rated. details starts RequestDetails with the same extras the history list passes,
 * varying only who is assigned and the current rating. The tests check the rows and points shown,
 * the empty-history message, storing a rating on the backend, and refusing to rate pending or
 * already rated requests.
 */
package com.lannolix.bhaiaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: service history, request details and rating. */
public class HistoryTest extends Harness {

    private static RequestDetails details(String assign, String rating) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestDetails.class)
                .putExtra("category", "Plumbing").putExtra("service", "Tap Repair").putExtra("date", "8 - 12 - 2026")
                .putExtra("timeSlot", "11:30 AM").putExtra("address", "12 Park Street").putExtra("assign", assign)
                .putExtra("vuid", "7").putExtra("uid", "1").putExtra("id", "2").putExtra("rating", rating);
        return Robolectric.buildActivity(RequestDetails.class, intent).setup().get();
    }

    @Test
    public void historyShowsPointsAndRowOpensDetails() throws Exception {
        signedIn(ASHA);
        ServiceHistory history = Robolectric.setupActivity(ServiceHistory.class);
        RecyclerView rows = history.findViewById(R.id.recylerview);
        // The signed-in user has three requests; the points text reads 120 and the amount block is
        // shown.
        await(() -> rows.getChildCount() == 3);
        assertEquals("120", ((TextView) history.findViewById(R.id.tv_points)).getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.rl_amount).getVisibility());
        assertEquals("Tap Repair", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_ser)).getText().toString());
        // Tapping the second row passes its fields as extras: the time goes under the timeSlot
        // key, and rating 0 marks it as not yet rated.
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(RequestDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("Plumbing", next.getStringExtra("category"));
        assertEquals("11:30 AM", next.getStringExtra("timeSlot"));
        assertEquals("Ramesh", next.getStringExtra("assign"));
        assertEquals("7", next.getStringExtra("vuid"));
        assertEquals("1", next.getStringExtra("uid"));
        assertEquals("2", next.getStringExtra("id"));
        assertEquals("0", next.getStringExtra("rating"));
    }

    @Test
    public void emptyHistoryShowsServerMessage() throws Exception {
        signedIn(RAVI);
        ServiceHistory history = Robolectric.setupActivity(ServiceHistory.class);
        // With no requests the server's message is shown as a toast, yet the points total, 40, is
        // still filled in.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have no service requests yet", ShadowToast.getTextOfLatestToast());
        assertEquals("40", ((TextView) history.findViewById(R.id.tv_points)).getText().toString());
    }

    @Test
    public void ratingIsStored() throws Exception {
        RequestDetails details = details("Ramesh", "0");
        assertEquals("Tap Repair", ((TextView) details.findViewById(R.id.tv_ser)).getText().toString());
        ((RatingBar) details.findViewById(R.id.ratings)).setRating(4);
        View submit = details.findViewById(R.id.btn_submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // The thank-you text names the assigned person.
        assertEquals("Thank you for rating Ramesh", ((TextView) done.findViewById(R.id.tv_text)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        assertTrue(details.isFinishing());
        // Row 1 of the backend history is the request with id 2, and its rating now parses to 4.
        JSONObject stored = ((JSONObject) backend.answer("serviceHistory.php", Collections.singletonMap("mno", ASHA)))
                .getJSONArray("Data").getJSONObject(1);
        assertEquals(4f, Float.parseFloat(stored.getString("rating")), 0f);
    }

    @Test
    public void pendingOrRatedRequestCannotBeRated() {
        // An empty assign means the request is still pending, so touching the stars only shows a
        // toast and submit stays hidden.
        RequestDetails pending = details("", "0");
        ((RatingBar) pending.findViewById(R.id.ratings)).setRating(3);
        assertEquals("Your service is in pending you can not rate", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pending.findViewById(R.id.btn_submit).getVisibility());
        // A non-zero rating means the request was already rated, so the same refusal applies with
        // a different message.
        RequestDetails rated = details("Ramesh", "4");
        ((RatingBar) rated.findViewById(R.id.ratings)).setRating(2);
        assertEquals("You already rated this service", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rated.findViewById(R.id.btn_submit).getVisibility());
    }
}
