/*
 * Lets a logged-in user book a service by choosing a category, a service, a date, a half-hour time
 * slot and an address, then posts the booking to the server. Category and service lists are read
 * from the local SQLite cache in DataBaseHelper. When the cache holds at most one category, the
 * full list is first downloaded and stored, and then the spinner is filled. Picking a category
 * reloads the service spinner. A free-text service field appears when that category has no
 * services or when "Specific Event" or "Others" is picked. Name and mobile number come from the
 * login preferences and are sent with every booking.
 */
package com.lannolix.bhaiaah;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookServicesSlot extends AppCompatActivity implements View.OnClickListener, TimeSlotAdapter.TimerInterface {

    Button btn_book;
    Context context;
    EditText et_start, et_end, et_address, et_service;
    private Spinner cat_spinner, ser_spinner;
    ImageView img_date, img_date2;
    private int mHour, mMinute, hr, min;
    /**
     * Time-slot dialog, created when img_date2 is tapped and dismissed in timeClick, so timeClick
     * can only run after that dialog has been built.
     */
    AlertDialog dialog;
    DataBaseHelper db;
    RequestQueue queue;
    SharedPreferences sharedpreferences, loginPreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    private int mDay, mMonth, mYear;
    /**
     * Index of the category to preselect, read from the "pos" extra and applied in getCategoryData
     * after the adapter is set; it is expected to be a valid index into the cached category list.
     */
    int position = 0;
    /**
     * Stay null unless the saveLogin flag was set at login, and are sent unchanged in the booking
     * parameters.
     */
    String name, mno;
    static final int TIME_DIALOG_ID = 1111;
    RelativeLayout rl_spinner_service;

    private boolean isChecking = true;
    String service = "", category = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_services_slot);
        context = this;
        db = new DataBaseHelper(context);
        queue = Volley.newRequestQueue(this);
        new overrideFonts().overrideFonts(this, getWindow().getDecorView());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        // Name and number are read only when the saved-login flag is true.
        if (loginPreferences.getBoolean("saveLogin", false)) {
            name = loginPreferences.getString("name", "");
            mno = loginPreferences.getString("mno", "");
        }
        position = getIntent().getIntExtra("pos", 0);
        cat_spinner = findViewById(R.id.spinner_cat);
        ser_spinner = findViewById(R.id.spinner_ser);
        et_start = findViewById(R.id.et_start);
        et_end = findViewById(R.id.et_end);
        img_date = findViewById(R.id.img_date);
        img_date2 = findViewById(R.id.img_date2);
        btn_book = findViewById(R.id.btn_book);
        et_address = findViewById(R.id.et_address);
        rl_spinner_service = findViewById(R.id.rl_service_spinner);
        et_service = findViewById(R.id.et_service);

        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner values default to "" when a spinner has no selection, for example when
                // its adapter is empty.
                String ser = "", cat = "";
                if (null != ser_spinner && null != ser_spinner.getSelectedItem()) {
                    ser = ser_spinner.getSelectedItem().toString();
                }
                if (null != cat_spinner && null != cat_spinner.getSelectedItem()) {
                    cat = cat_spinner.getSelectedItem().toString();
                }
                String date = et_start.getText().toString();
                String time = et_end.getText().toString();
                String add = et_address.getText().toString();
                String ser2 = et_service.getText().toString();
                // Fields are checked in a fixed order: date, time, address, then the free-text
                // service only while it is visible. The first empty one gets focus and an error,
                // and nothing is sent.
                if (date.isEmpty()) {
                    et_start.requestFocus();
                    et_start.setError("Please select date");
                } else if (time.isEmpty()) {
                    et_end.requestFocus();
                    et_end.setError("Please select time");
                } else if (add.isEmpty()) {
                    et_address.requestFocus();
                    et_address.setError("Please enter address");
                } else if (et_service.getVisibility() == View.VISIBLE && ser2.isEmpty()) {
                    et_service.requestFocus();
                    et_service.setError("Please enter service here");
                } else {
                    // A visible text field overrides the spinner, so picking "Others" and typing
                    // "Wedding" sends "Wedding" as the service.
                    if (et_service.getVisibility() == View.VISIBLE) {
                        ser = ser2;
                    }
                    sendDataRequest(name, mno, cat, ser, date, time, add);
                }
            }
        });

        // With two or more cached categories the cache is used directly. With zero or one, the
        // list is downloaded, the cache is rebuilt, and getJsonData then calls getCategoryData
        // itself.
        if (db.getCategoryCount() > 1) {
            getCategoryData();
        } else {
            getJsonData();
        }
        cat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires after the adapter is set, including for the initial selection, so the
                // service spinner always follows the current category name.
                getServicesData(cat_spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ser_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String serv = ser_spinner.getSelectedItem().toString();
                // Case-insensitive match, so "others" and "OTHERS" also reveal the text field.
                if (serv.equalsIgnoreCase("Specific Event") || serv.equalsIgnoreCase("Others")) {
                    et_service.setVisibility(View.VISIBLE);
                } else {
                    et_service.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        img_date.setOnClickListener(this);
        img_date2.setOnClickListener(this);
    }

    /**
     * Shows a blocking progress dialog and posts the form fields to Config.REQUESTS. The reply
     * must be JSON with "resultStatus" and "reportStatus". A resultStatus of "true" shows
     * reportStatus in a non-cancelable dialog. Any other value shows reportStatus as a toast. A
     * missing key or non-JSON reply lands in the catch block and gets the same toast as a network
     * error. The progress dialog is dismissed first on both the success and error paths.
     */
    private void sendDataRequest(final String name, final String mno, final String category, final String services, final String date, final String time, final String address) {
        final ProgressDialog dialog2 = new ProgressDialog(context);
        dialog2.setMessage("Please wait...");
        dialog2.show();
        StringRequest request = new StringRequest(Request.Method.POST, Config.REQUESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog2.dismiss();
                Log.e("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultStatus = jsonObject.getString("resultStatus");
                    String reportStatus = jsonObject.getString("reportStatus");
                    if (resultStatus.equalsIgnoreCase("true")) {
                        AlertDialog.Builder builder_1 = new AlertDialog.Builder(context);
                        View v = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                        builder_1.setView(v);
                        builder_1.setCancelable(false);
                        TextView tv_text = v.findViewById(R.id.tv_text);
                        tv_text.setText(reportStatus);
                        Button btn_ok = v.findViewById(R.id.btn_ok);
                        tv_text.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontname)));
                        AlertDialog alertDialog = builder_1.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();
                        // Because the dialog cannot be cancelled, the OK button is its only way
                        // out, and it opens HomeScreen.
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(context, HomeScreen.class));
                            }
                        });
                    } else {
                        Toast.makeText(context, reportStatus, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "Failed due to server problem or internet connection problem", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog2.dismiss();
                Toast.makeText(context, "Failed due to server problem or internet connection problem", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The date is sent under "adate" and the slot under "aslot". The date text is
                // exactly what the date picker wrote into et_start.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("mno", mno);
                params.put("category", category);
                params.put("service", services);
                params.put("adate", date);
                params.put("aslot", time);
                params.put("address", address);
                Log.e("Params", params.toString());
                return params;
            }
        };
        queue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onClick(View v) {
        // The picker opens on today, and setMinDate blocks earlier days. monthOfYear is
        // zero-based, so dayOfMonth 5 with monthOfYear 2 is written as "5 - 3 - " followed by the
        // year.
        if (v == img_date) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            et_start.setText(dayOfMonth + " - " + (monthOfYear + 1) + " - " + year);
                        }
                    }, mYear, mMonth, mDay);
            dpd.getDatePicker().setMinDate(c.getTimeInMillis());
            dpd.show();
        }
        // Builds a dialog with sixteen fixed half-hour slots from 10:00 AM to 05:30 PM in a
        // two-column grid. This activity is passed as the TimerInterface, so tapping a slot calls
        // timeClick.
        if (v == img_date2) {
            AlertDialog.Builder builder_1 = new AlertDialog.Builder(context);
            View v1 = getLayoutInflater().inflate(R.layout.time_slot, null);
            builder_1.setView(v1);
            dialog = builder_1.create();
            dialog.show();
            RecyclerView rv = v1.findViewById(R.id.list_time_slot);
            List<TimeModel> list = new ArrayList<>();
            list.add(new TimeModel("10:00 AM"));
            list.add(new TimeModel("10:30 AM"));
            list.add(new TimeModel("11:00 AM"));
            list.add(new TimeModel("11:30 AM"));
            list.add(new TimeModel("12:00 PM"));
            list.add(new TimeModel("12:30 PM"));
            list.add(new TimeModel("01:00 PM"));
            list.add(new TimeModel("01:30 PM"));
            list.add(new TimeModel("02:00 PM"));
            list.add(new TimeModel("02:30 PM"));
            list.add(new TimeModel("03:00 PM"));
            list.add(new TimeModel("03:30 PM"));
            list.add(new TimeModel("04:00 PM"));
            list.add(new TimeModel("04:30 PM"));
            list.add(new TimeModel("05:00 PM"));
            list.add(new TimeModel("05:30 PM"));
            rv.setAdapter(new TimeSlotAdapter(this, list, this));
            rv.setLayoutManager(new GridLayoutManager(this, 2));
        }
    }

    private static String utilTime(int value) {

        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    private void updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
        et_end.setText(aTime);
    }

    /**
     * Reads column index 1 of every category row, which is catName given the table's column order
     * (id, catName, pid). An SQLException is only logged, leaving the list empty or partial. The
     * selection is applied after the adapter is set, and that triggers the category listener.
     */
    private void getCategoryData() {
        ArrayList<String> category_array = new ArrayList<>();
        try {
            if (db.getCategoryCount() > 0) {
                Cursor c = db.getAllData();
                if (c.moveToFirst()) {
                    do {
                        category_array.add(c.getString(1));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, category_array);
        cat_spinner.setAdapter(catAdapter);
        cat_spinner.setSelection(position);
    }

    /**
     * Reads column index 2 (sName) of each service row for the given category name. An empty
     * result hides the spinner container and shows the text field. Otherwise the spinner's own
     * listener then decides whether the text field stays visible.
     */
    private void getServicesData(String category) {
        ArrayList<String> services_array = new ArrayList<>();
        try {
            if (db.getServicesCount(category) > 0) {
                Cursor c = db.getSelectedData(category);
                if (c.moveToFirst()) {
                    do {
                        String sname = c.getString(2);
                        Log.e("Service Data", category + " - " + sname);
                        services_array.add(sname);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        ArrayAdapter<String> serAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, services_array);
        ser_spinner.setAdapter(serAdapter);
        if (services_array.isEmpty()) {
            et_service.setVisibility(View.VISIBLE);
            rl_spinner_service.setVisibility(View.GONE);
        } else {
            et_service.setVisibility(View.GONE);
            rl_spinner_service.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches a JSON array in which each element has "id", "category" and a "services" array of
     * objects with "sname". Services are stored under the category's name rather than its id. An
     * element that fails to parse is skipped from that point, keeping any rows it already
     * inserted. On a network error only a toast is shown, and the spinners stay empty.
     */
    private void getJsonData() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.show();
        final JsonArrayRequest request = new JsonArrayRequest(Config.CATEGORY, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                dialog.dismiss();
                // Both tables are cleared before inserting, so repeated downloads do not duplicate
                // rows.
                db.deleteData();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        String pid = jsonObject.getString("id");
                        String catname = jsonObject.getString("category");
                        db.insertCatData(pid, catname);
                        JSONArray array = jsonObject.getJSONArray("services");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonObject1 = (JSONObject) array.get(j);
                            String sname = jsonObject1.getString("sname");
                            db.insertServiceData(catname, sname);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                getCategoryData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Failed due to server problem or internet connection problem", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        queue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity goes away.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Called by TimeSlotAdapter with the tapped slot's label, such as "10:30 AM". The label is
     * stored as shown and later sent as "aslot".
     */
    @Override
    public void timeClick(String time) {
        dialog.dismiss();
        et_end.setText(time);
    }
}
