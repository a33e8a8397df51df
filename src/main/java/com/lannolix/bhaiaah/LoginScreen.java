/*
 * Sign-in activity that checks the mobile number and password fields and posts them to LOGIN_URL.
 * On success it saves a login flag, the returned name and the mobile number in the loginPrefs
 * store, then opens HomeScreen. If that flag is already set, onCreate skips the form entirely and
 * goes straight home. The request queue is created only when the form is shown, so onDestroy must
 * allow it to be null.
 */
package com.lannolix.bhaiaah;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends AppCompatActivity {

    Context context;
    EditText et_mno, et_password;
    Button btn_login;
    SharedPreferences loginPreferences;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        // Returning right after finish skips setContentView and queue creation, which is why
        // onDestroy checks queue for null.
        if (loginPreferences.getBoolean("saveLogin", false)) {
            startActivity(new Intent(context, HomeScreen.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login_screen);
        queue = Volley.newRequestQueue(this);
        new overrideFonts().overrideFonts(this, getWindow().getDecorView());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        et_mno = findViewById(R.id.et_mno);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mno = et_mno.getText().toString();
                String password = et_password.getText().toString();
                // Fields are checked in order, mobile number first, so only the first empty one
                // gets focus and an error. Nothing is sent until both are filled.
                if (mno.isEmpty()) {
                    et_mno.requestFocus();
                    et_mno.setError("Please enter mobile number");
                } else if (password.isEmpty()) {
                    et_password.requestFocus();
                    et_password.setError("Please enter password");
                } else {
                    login(mno, password);
                }
            }
        });
    }

    private void login(final String mno, final String password) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, Config.LOGIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // resultStatus is read as a string and compared case-insensitively to true, so
                    // the text TRUE also signs in. The name comes from the response, while mno is
                    // the number typed here.
                    if (jsonObject.getString("resultStatus").equalsIgnoreCase("true")) {
                        loginPreferences.edit()
                                .putBoolean("saveLogin", true)
                                .putString("name", jsonObject.getString("name"))
                                .putString("mno", mno)
                                .apply();
                        startActivity(new Intent(context, HomeScreen.class));
                        finish();
                    } else {
                        // On refusal the server's Data text is shown as it stands.
                        Toast.makeText(context, jsonObject.getString("Data"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, "Server problem or internet connection problem", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mno", mno);
                params.put("password", password);
                return params;
            }
        };
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
