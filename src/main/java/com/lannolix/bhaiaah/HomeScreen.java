/*
 * Home activity that lists offer names fetched from the server and opens the services, history and
 * contact screens from three buttons. onCreate wires the RecyclerView to an OfferAdapter over the
 * shared lists field. getOffers then fills that same list from the OFFERS endpoint and notifies
 * the adapter. The request queue is created in getOffers and stopped in onDestroy.
 */
package com.lannolix.bhaiaah;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lannolix.bhaiaah.offerAdapter.OfferAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeScreen extends AppCompatActivity implements View.OnClickListener {

    Context context;
    RecyclerView recyclerView;
    OfferAdapter adapter;
    /**
     * Shared with the adapter by reference and only ever appended to, so each run of getOffers
     * adds to what is already shown.
     */
    List<DataList> lists = new ArrayList<>();
    Button btn_services, btn_history, btn_contact;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        context = this;
        new overrideFonts().overrideFonts(this, getWindow().getDecorView());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.rv_offers);
        adapter = new OfferAdapter(this, lists);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btn_services = findViewById(R.id.btn_services);
        btn_history = findViewById(R.id.btn_history);
        btn_contact = findViewById(R.id.btn_contact);
        btn_services.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        getOffers();
    }

    private void getOffers() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        pd.show();
        JsonArrayRequest request = new JsonArrayRequest(Config.OFFERS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pd.dismiss();
                // Each array element must be an object with an offer_name string. An element that
                // fails to parse is skipped alone and the rest still load, each becoming a
                // DataList built from the offer name only.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        lists.add(new DataList(response.getJSONObject(i).getString("offer_name")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // One notify after the loop redraws all rows at once; without it the appended
                // items would not appear.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, "Failed due to server problem or internet connection problem", Toast.LENGTH_LONG).show();
            }
        });
        // The queue exists only after getOffers runs, which onCreate always does, so onDestroy
        // stops it without a null check.
        queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because this activity is the single listener for all
        // three buttons.
        if (v == btn_services) {
            startActivity(new Intent(context, ServicesScreen.class));
        } else if (v == btn_history) {
            startActivity(new Intent(context, ServiceHistory.class));
        } else if (v == btn_contact) {
            startActivity(new Intent(context, ContactUs.class));
        }
    }
}
