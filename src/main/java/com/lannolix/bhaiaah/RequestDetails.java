/*
 * Shows the details of one booked service, taken from the launching intent, and lets the user rate
 * it once. onCreate copies the extras into text views and fields, and sets up the rating bar. The
 * rating-bar listener decides whether the submit button appears. Submit sends the chosen stars
 * through sendDataToServer, which posts them with uid, vuid and id to the rating endpoint. On
 * success the server's message is shown in a dialog whose OK button closes the screen.
 */
package com.lannolix.bhaiaah;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetails extends AppCompatActivity {

    List<DataList> list = new ArrayList<>();
    Button btn_submit;
    LinearLayout ll_assign;
    EditText et_assign;
    TextView tv_cat, tv_ser, tv_date, tv_time, tv_address, tv_assign;
    AlertDialog dialog;
    Context context;
    RequestQueue requestQueue;
    /**
     * Raw rating string from the intent; it is parsed once in onCreate, and a non-zero value marks
     * the service as already rated.
     */
    String rating;
    /**
     * Both ids are forwarded unchanged as POST parameters in getParams.
     */
    String uid, vuid;
    Spinner spinner_cat;
    /**
     * Service record id from the intent, sent to the server under the key "sid".
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        context = this;
        // One queue per activity instance; onDestroy stops it so its dispatcher threads end with
        // the screen.
        requestQueue = Volley.newRequestQueue(this);
        new overrideFonts().overrideFonts(this, getWindow().getDecorView());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        String category = intent.getStringExtra("category");
        String service = intent.getStringExtra("service");
        String date = intent.getStringExtra("date");
        String timeSlot = intent.getStringExtra("timeSlot");
        String address = intent.getStringExtra("address");
        String assign = intent.getStringExtra("assign");
        vuid = intent.getStringExtra("vuid");
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
        rating = intent.getStringExtra("rating");

        tv_cat = findViewById(R.id.tv_cat);
        tv_ser = findViewById(R.id.tv_ser);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_address = findViewById(R.id.tv_add);
        tv_assign = findViewById(R.id.tv_assignTo);
        btn_submit = findViewById(R.id.btn_submit);
        ll_assign = findViewById(R.id.ll_assign);
        RatingBar ratingBar = findViewById(R.id.ratings);

        tv_cat.setText(category);
        tv_ser.setText(service);
        tv_date.setText(date);
        tv_time.setText(timeSlot);
        tv_address.setText(address);
        tv_assign.setText(assign);
        // The "rating" extra must be a numeric string: Float.parseFloat throws
        // NullPointerException on null and NumberFormatException on text such as "".
        float rate = Float.parseFloat(rating);
        ratingBar.setRating(rate);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // rate is the value captured when the screen opened, not the stars just picked.
                // Opened with "0" and an assignee, picking 3 stars shows submit and dragging back
                // to 0 hides it. Opened with "4", any change only shows the already-rated toast.
                if (rate == 0) {
                    // An empty assignee means the booking is still pending, so rating is refused
                    // and the submit button stays hidden.
                    if (assign.equalsIgnoreCase("")) {
                        Toast.makeText(context, "Your service is in pending you can not rate", Toast.LENGTH_LONG).show();
                    } else {
                        if (v > 0) {
                            btn_submit.setVisibility(View.VISIBLE);
                        } else {
                            btn_submit.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Toast.makeText(context, "You already rated this service", Toast.LENGTH_LONG).show();
                }

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the bar's current value as a float string, so 4 stars go out as "4.0" and
                // 3.5 as "3.5".
                sendDataToServer(uid, vuid, String.valueOf(ratingBar.getRating()));
            }
        });


    }


    /**
     * The parameters are final because the anonymous request's getParams reads them later, when
     * Volley builds the body on its own thread. The progress dialog is dismissed in both the
     * success and error callbacks.
     */
    private void sendDataToServer(final String uid, final String vuid, final String rating) {
        // Timestamp taken once when the request is built, in device local time. For example,
        // 14:05:09 on some day becomes "yyyyMMdd_140509" with the date digits filled in.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String currentDateandTime = sdf.format(new Date());
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app-backend.example/androidapp/rating.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys must exist; a missing one throws JSONException, which leads to the
                    // generic failure toast below.
                    String resultStatus = jsonObject.getString("resultStatus");
                    String data = jsonObject.getString("Data");
                    // Compared case-insensitively, so "true" and "TRUE" both count as success. Any
                    // other value shows Data as a toast.
                    if (resultStatus.equalsIgnoreCase("true")) {

                        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(context);
                        View mView = getLayoutInflater().inflate(R.layout.alert_dialog, null);
                        mBuilder.setView(mView);
                        // Not cancelable, so the only way out is the OK button, which finishes the
                        // activity.
                        mBuilder.setCancelable(false);

                        final TextView tv_text = mView.findViewById(R.id.tv_text);
                        Button buttonOk = mView.findViewById(R.id.btn_ok);
                        tv_text.setText(data);
                        tv_text.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontname)));
                        android.app.AlertDialog dialog = mBuilder.create();
                        // A transparent window background lets the custom alert_dialog layout
                        // supply its own shape.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });

                    } else {
                        Toast.makeText(RequestDetails.this, data, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks the expected keys.
                    Toast.makeText(context, "Something went wrong due to server problem or internet connection problem", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, "Something went wrong due to server problem or internet connection problem", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when encoding the form body. Every value comes from the
                // captured parameters, except sid, which reads the id field.
                Map<String, String> params = new HashMap<>();
                params.put("rating", rating);
                params.put("uid", uid);
                params.put("vuid", vuid);
                params.put("date_time", currentDateandTime);
                params.put("sid", id);
                return params;
            }
        };

        // Set before the request is queued, so it governs the first attempt. With a maximum retry
        // count of -1, DefaultRetryPolicy has no attempts left after the first failure, so errors
        // go straight to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Skips Volley's response cache, so every submit reaches the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so no queued work keeps running for a destroyed activity.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen and returns to the history list that launched it.
        finish();
        return super.onSupportNavigateUp();
    }


}
