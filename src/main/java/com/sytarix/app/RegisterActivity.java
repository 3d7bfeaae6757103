/*
 * The launcher screen, which signs the user up in two steps. A user with a stored token is sent
 * straight to NavigationActivity. Otherwise Submit builds a Register from the fields and runs the
 * register task. The first reply of type 1 reveals the code field; the second, sent with the code,
 * stores tokenid and opens CreatePasswordActivity. The visibility of the code field is the only
 * state that tells the two steps apart.
 */
package com.sytarix.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyButton;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.Fragments.ForgotPassword;
import com.sytarix.app.Model.Register;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;

import org.json.JSONObject;

/**
 * The launcher. With a stored token it opens NavigationActivity at once. Otherwise email and mobile
 * ask the backend for a sign-up code, and the code sent back gives the token.
 */
public class RegisterActivity extends AppCompatActivity {
    MyEditText email, mobile, code;
    MyButton submit;
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; the return stops the rest of onCreate from running on an
        // activity that is finishing.
        if (!AppSession.getUserSession(this, AppSession.TOKEN_ID).equals("")) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_register);
        email = (MyEditText) findViewById(R.id.et_email);
        mobile = (MyEditText) findViewById(R.id.et_mobile);
        code = (MyEditText) findViewById(R.id.et_code);
        submit = (MyButton) findViewById(R.id.bt_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register register = new Register();
                register.setEmail(email.getText().toString());
                register.setMobile(mobile.getText().toString());
                // The code is sent only once the code field is shown.
                if (code.getVisibility() == View.VISIBLE) {
                    register.setCode(code.getText().toString());
                }
                if (register.getEmail().equals("") || register.getMobile().equals("") || "".equals(register.getCode())) {
                    AppToast.shortToast("Please enter  required fields");
                } else {
                    new register().execute(register);
                }
            }
        });
        findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment covers the whole content view and goes on the back stack, so Back
                // removes it and shows this form again.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ForgotPassword())
                        .addToBackStack(null).commit();
            }
        });
    }

    class register extends AsyncTask<Register, String, String> {
        /**
         * Kept so that onPostExecute knows which step this reply answers.
         */
        Register register;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hud = KProgressHUD.create(RegisterActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected String doInBackground(Register... params) {
            register = params[0];
            String s = null;
            try {
                s = ApiModel.register(register);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            // A null reply means ApiModel threw, so only the spinner closes.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // msg is shown before type is checked, so every reply that parses is shown,
                    // successful or not.
                    AppToast.shortToast(jsonObject.getString("msg"));
                    if (jsonObject.getString("type").equals("1")) {
                        // A null code means step one: the code field opens, and the user submits
                        // again with the code.
                        if (register.getCode() == null) {
                            code.setVisibility(View.VISIBLE);
                        } else {
                            // A reply of type 1 without tokenid throws here and ends in the catch
                            // below, so the screen stays as it is.
                            AppSession.createUserSession(getApplicationContext(), AppSession.TOKEN_ID, jsonObject.getString("tokenid"));
                            startActivity(new Intent(getApplicationContext(), CreatePasswordActivity.class));
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
