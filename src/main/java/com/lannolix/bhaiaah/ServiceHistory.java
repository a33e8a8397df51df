/*
 * Lists the logged-in user's past service bookings and their points balance, and opens
 * RequestDetails for the booking that is tapped. onCreate reads the mobile number from login
 * preferences and starts fetchServiceData. It then attaches HistoryAdapter to the shared list. The
 * network response arrives on the main thread after onCreate has returned, fills that same list,
 * and notifies the adapter. serviceClick, called back by the adapter, turns a row's fields into
 * the intent extras that RequestDetails reads.
 */
package com.lannolix.bhaiaah;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceHistory extends AppCompatActivity implements HistoryAdapter.ServiceInterface {

    /**
     * Name of the preferences file opened into sharedpreferences.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    Context context;
    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;
    /**
     * Owned by this activity and shared by reference with HistoryAdapter; rows are only appended
     * here, so the adapter sees them once notified.
     */
    List<History> list = new ArrayList<>();
    /**
     * Filled only when the saved login flag is set; otherwise both stay null.
     */
    String mno, name;
    SharedPreferences sharedpreferences, loginPreferences;
    TextView tv_points;
    RelativeLayout rl_amount;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);
        context = this;
        new overrideFonts().overrideFonts(this, getWindow().getDecorView());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        recyclerView = findViewById(R.id.recylerview);
        rl_amount = findViewById(R.id.rl_amount);
        tv_points = findViewById(R.id.tv_points);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        // The mobile number is read only when "saveLogin" is true. If it is false, mno stays null
        // and is still passed to fetchServiceData.
        if (loginPreferences.getBoolean("saveLogin", false)) {
            name = loginPreferences.getString("name", "");
            mno = loginPreferences.getString("mno", "");
        }

        // Called before the adapter exists. This works because Volley delivers the response later
        // on the main thread, after the adapter has been created below.
        fetchServiceData(mno);


        historyAdapter = new HistoryAdapter(context, list, this);
        recyclerView.setAdapter(historyAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list is still empty here; the real refresh happens in the response handler.
        historyAdapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


    }

    private void fetchServiceData(final String mno) {
        // The queue is created here rather than in onCreate, so this method must run before
        // onDestroy calls requestQueue.stop().
        requestQueue = Volley.newRequestQueue(this);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        // Non-cancelable, so the user waits until one of the callbacks dismisses it.
        pd.setCancelable(false);
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app-backend.example/androidapp/serviceHistory.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultStatus = jsonObject.getString("resultStatus");
                    // Points are read and shown before resultStatus is checked, so the balance
                    // appears even when the history itself comes back unsuccessful. A missing
                    // "points" key fails the whole parse.
                    String points = jsonObject.getString("points");
                    rl_amount.setVisibility(View.VISIBLE);
                    tv_points.setText(points);
                    if (resultStatus.equalsIgnoreCase("true")) {


                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Each element becomes one History row. Every key must be present, or the
                        // catch block shows the generic toast and the rows added so far are left
                        // without a notify.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            History history = new History();
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            String date = jsonObject2.getString("adate");
                            String time = jsonObject2.getString("aslot");
                            String category = jsonObject2.getString("category");
                            String service = jsonObject2.getString("service");
                            String address = jsonObject2.getString("address");
                            String assign = jsonObject2.getString("assignedTo");
                            String vuid = jsonObject2.getString("vuid");
                            // The server's "userID" goes into uid and its "uid" goes into id;
                            // RequestDetails later sends that id back as "sid".
                            String uid = jsonObject2.getString("userID");
                            String id = jsonObject2.getString("uid");
                            String rating = jsonObject2.getString("rating");
                            history.setDate(date);
                            history.setTime(time);
                            history.setCategory(category);
                            history.setService(service);
                            history.setAddress(address);
                            history.setAssign(assign);
                            history.setVuid(vuid);
                            history.setUid(uid);
                            history.setId(id);
                            history.setRating(rating);
                            list.add(history);
                        }

                        // One notify after the whole array is appended, so the list redraws once.
                        historyAdapter.notifyDataSetChanged();

                    } else {
                        // On failure, Data holds a message string instead of an array.
                        String data = jsonObject.getString("Data");
                        Toast.makeText(context, data, Toast.LENGTH_LONG).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Server problem or internet connection problem", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ServiceHistory.this, "Server problem or internet connection problem", Toast.LENGTH_LONG).show();
                pd.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the mobile number identifies the user to the server.
                params.put("mno", mno);
                return params;
            }
        };
        // The request is queued before its retry policy and cache flag are set.
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Called by HistoryAdapter with one row's fields. The extra names must match those
     * RequestDetails reads; for example, time goes out as "timeSlot".
     */
    @Override
    public void serviceClick(String category, String service, String date, String time, String address, String uid, String vuid, String assign, String id, String rating) {
        startActivity(new Intent(this, RequestDetails.class)
                .putExtra("category", category)
                .putExtra("service", service)
                .putExtra("date", date)
                .putExtra("timeSlot", time)
                .putExtra("address", address)
                .putExtra("assign", assign)
                .putExtra("vuid", vuid)
                .putExtra("id", id)
                .putExtra("rating", rating)
                .putExtra("uid", uid));
    }
}
