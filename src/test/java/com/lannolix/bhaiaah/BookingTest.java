/*
 * Robolectric tests for browsing service categories and booking a service. openBooking signs in
 * and opens the booking screen at a category position, choose selects a spinner item and waits for
 * it to take effect, and error reads a field's error text. The tests cover the category grid and
 * its local cache, a full booking from date and slot to confirmation, the order of validation
 * errors, when the free-text service field shows, and serving the spinner from cached categories.
 */
package com.lannolix.bhaiaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: browse the services and book one. */
public class BookingTest extends Harness {

    private BookServicesSlot openBooking(int pos) throws Exception {
        signedIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookServicesSlot.class).putExtra("pos", pos);
        BookServicesSlot book = Robolectric.buildActivity(BookServicesSlot.class, intent).setup().get();
        Spinner categories = book.findViewById(R.id.spinner_cat);
        // The category spinner fills asynchronously; waiting for all three items means the
        // category fetch has finished before the test goes on.
        await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        return book;
    }

    private static void choose(BookServicesSlot book, int spinner, String item) throws Exception {
        Spinner s = book.findViewById(spinner);
        // If the item is absent, no selection is made and the await below fails by timing out.
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).equals(item)) {
                s.setSelection(i);
            }
        }
        await(() -> item.equals(s.getSelectedItem()));
        // The extra idle lets selection listeners run, so visibility changes are in place before
        // the caller asserts.
        idle();
    }

    private static String error(BookServicesSlot book, int field) {
        CharSequence error = ((EditText) book.findViewById(field)).getError();
        // Null means the field currently shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void gridShowsCachedCategoriesAndTapOpensBooking() throws Exception {
        ServicesScreen screen = Robolectric.setupActivity(ServicesScreen.class);
        RecyclerView grid = screen.findViewById(R.id.recylerview);
        await(() -> grid.getChildCount() == 3);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Plumbing", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The category fetch also stores categories and their services in the local database:
        // three categories, and three services under Cleaning.
        DataBaseHelper db = new DataBaseHelper(screen);
        assertEquals(3, db.getCategoryCount());
        assertEquals(3, db.getServicesCount("Cleaning"));
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookServicesSlot.class.getName(), next.getComponent().getClassName());
        // The pos extra carries the tapped grid index, here 1.
        assertEquals(1, next.getIntExtra("pos", 0));
    }

    @Test
    public void bookingIsPostedAndListed() throws Exception {
        // Position 0 opens Cleaning, as the stored booking checks below; picking Others reveals
        // the free-text service field.
        BookServicesSlot book = openBooking(0);
        choose(book, R.id.spinner_ser, "Others");
        ((EditText) book.findViewById(R.id.et_service)).setText("Window cleaning");

        book.findViewById(R.id.img_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum date is set to about the current time, so past days cannot be
        // chosen.
        assertTrue(System.currentTimeMillis() - picker.getDatePicker().getMinDate() < 60000);
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picker month is zero-based, so month 0 shows as 1, written day - month - year with
        // spaces around the dashes.
        assertEquals("15 - 1 - 2030", ((EditText) book.findViewById(R.id.et_start)).getText().toString());

        book.findViewById(R.id.img_date2).performClick();
        AlertDialog slots = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = slots.findViewById(R.id.list_time_slot);
        await(() -> list.getChildCount() > 3);
        // Sixteen slots are listed, and the fourth, at index 3, is 11:30 AM.
        assertEquals(16, list.getAdapter().getItemCount());
        list.getChildAt(3).performClick();
        assertEquals("11:30 AM", ((EditText) book.findViewById(R.id.et_end)).getText().toString());

        ((EditText) book.findViewById(R.id.et_address)).setText("4 Lake Road");
        book.findViewById(R.id.btn_book).performClick();
        // Waits for a showing dialog other than the slot dialog that has an OK button, which marks
        // the confirmation.
        await(() -> ShadowDialog.getLatestDialog() != slots && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your request for Window cleaning on 15 - 1 - 2030 at 11:30 AM is booked",
                ((TextView) done.findViewById(R.id.tv_text)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog returns to HomeScreen.
        assertEquals(HomeScreen.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        // Asks the backend directly for this user's history: three earlier requests plus this one,
        // with the typed text stored as the service.
        JSONArray listed = ((JSONObject) backend.answer("serviceHistory.php", Collections.singletonMap("mno", ASHA))).getJSONArray("Data");
        JSONObject last = listed.getJSONObject(listed.length() - 1);
        assertEquals(4, listed.length());
        assertEquals("Cleaning", last.getString("category"));
        assertEquals("Window cleaning", last.getString("service"));
        assertEquals("4 Lake Road", last.getString("address"));
    }

    @Test
    public void errorsAreShownInTurn() throws Exception {
        // Each click reveals only the next missing field, in the order date, time, address,
        // service.
        BookServicesSlot book = openBooking(2);
        View button = book.findViewById(R.id.btn_book);
        button.performClick();
        assertEquals("Please select date", error(book, R.id.et_start));
        ((EditText) book.findViewById(R.id.et_start)).setText("15 - 1 - 2030");
        button.performClick();
        assertEquals("Please select time", error(book, R.id.et_end));
        ((EditText) book.findViewById(R.id.et_end)).setText("10:00 AM");
        button.performClick();
        assertEquals("Please enter address", error(book, R.id.et_address));
        ((EditText) book.findViewById(R.id.et_address)).setText("4 Lake Road");
        button.performClick();
        assertEquals("Please enter service here", error(book, R.id.et_service));
        ((EditText) book.findViewById(R.id.et_service)).setText("Walls");
        // With the backend stopped the request fails, and the screen shows its network error
        // toast.
        backend.stop();
        button.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed due to server problem or internet connection problem", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceFieldShowsForFreeTextOnly() throws Exception {
        // Position 1 opens a category whose services come from the spinner, so the free-text field
        // starts hidden.
        BookServicesSlot book = openBooking(1);
        View field = book.findViewById(R.id.et_service);
        View services = book.findViewById(R.id.rl_service_spinner);
        await(() -> ((Spinner) book.findViewById(R.id.spinner_ser)).getAdapter() != null);
        assertEquals(View.GONE, field.getVisibility());
        // Painting replaces the service spinner with the free-text field; Cleaning brings the
        // spinner back, and choosing Others there shows the field again.
        choose(book, R.id.spinner_cat, "Painting");
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, services.getVisibility());
        choose(book, R.id.spinner_cat, "Cleaning");
        assertEquals(View.VISIBLE, services.getVisibility());
        choose(book, R.id.spinner_ser, "Others");
        assertEquals(View.VISIBLE, field.getVisibility());
    }

    @Test
    public void twoCachedCategoriesServeTheSpinnerWithoutFetching() throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // With two categories already in the database and the backend stopped, the spinner must be
        // filled from the cache alone.
        db.insertCatData("7", "Gardening");
        db.insertCatData("8", "Moving");
        db.insertServiceData("Moving", "Packing");
        signedIn(ASHA);
        backend.stop();
        BookServicesSlot book = Robolectric.setupActivity(BookServicesSlot.class);
        Spinner categories = book.findViewById(R.id.spinner_cat);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Moving", categories.getAdapter().getItem(1));
        assertEquals(1, db.getServicesCount("Moving"));
        Cursor c = db.getSelectedData("Moving");
        assertTrue(c.moveToFirst());
        // Column 2 of the selected row holds the service name.
        assertEquals("Packing", c.getString(2));
        c.close();
        // deleteData empties both the categories and the services.
        db.deleteData();
        assertEquals(0, db.getCategoryCount());
        assertEquals(0, db.getServicesCount("Moving"));
    }
}
