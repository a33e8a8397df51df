/*
 * Downloads service categories with their service names, stores them in the local database, and
 * shows the categories in a two-column grid. onCreate builds the adapter over lists and then calls
 * getDataFromServer. The response handler first clears the database, then inserts each category
 * and its services and adds a tile. Tapping a tile opens BookServicesSlot with the tile's
 * position.
 */
package com.lannolix.bhaiaah;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesScreen extends AppCompatActivity implements ListInterface {


    Context context;
    RecyclerView recyclerView;
    ServicesAdapter adapter;
    /**
     * Replaced by a fresh list in onCreate before the adapter is created. The adapter holds that
     * instance, so later code must add to it rather than reassign it.
     */
    List<DataList> lists = new ArrayList<>();
    DataBaseHelper mydb;
    RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_screen);
        context = this;
        mydb = new DataBaseHelper(context);
        recyclerView = findViewById(R.id.recylerview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must happen before new ServicesAdapter below; reassigning after that would detach the
        // adapter from the list being filled.
        lists = new ArrayList<>();
        new overrideFonts().overrideFonts(this,getWindow().getDecorView());
        recyclerView = findViewById(R.id.recylerview);
        adapter = new ServicesAdapter(this, lists);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 2, false));
        adapter.notifyDataSetChanged();
        // Runs last, so the adapter and database helper already exist when the response arrives.
        getDataFromServer();

    }

    private void getDataFromServer() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        pd.show();
        // This constructor form issues a GET and expects a JSON array body, one object per
        // category.
        JsonArrayRequest request = new JsonArrayRequest("http://app-backend.example/androidapp/services.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pd.dismiss();
                // Clears old data before inserting, so the database mirrors only the latest
                // response.
                mydb.deleteData();
                for (int i = 0; i < response.length(); i++) {
                    // The try is per category, so a malformed entry skips only that tile. Rows
                    // already inserted for it stay in the database.
                    try {
                        String category, url, sname;
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        String id = jsonObject.getString("id");
                        category = jsonObject.getString("category");
                        url = jsonObject.getString("imageUrl");
                        // The category row is written before its services, and each service row is
                        // keyed by the category name.
                        mydb.insertCatData(id, category);
                        JSONArray jsonArray = jsonObject.getJSONArray("services");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(j);
                            sname = jsonObject2.getString("sname");
                            mydb.insertServiceData(category, sname);

                        }

                        Log.e("Data", category + "  " + url);

                        // Tiles keep the server's order, except that entries which fail to parse
                        // are dropped, so positions match the array only when every entry is
                        // valid.
                        lists.add(new DataList(category, url));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Failed due to server problem or internet connection problem", Toast.LENGTH_LONG).show();
                pd.dismiss();

            }
        });
        // Created after the request is built and stored in a field so onDestroy can stop it.
        queue = Volley.newRequestQueue(this);
        queue.add(request);

    }

    @Override
    public void ListClick(String name, int pos) {
        Intent intent = new Intent(context, BookServicesSlot.class);
        // Only the tile's position is passed on; the name argument is not forwarded.
        intent.putExtra("pos", pos);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // queue is set only inside getDataFromServer, which onCreate always calls, so it is
        // non-null here.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

}
