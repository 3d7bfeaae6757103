/*
 * Lets the user create a circle either by typing a name or by picking a named color from a dialog,
 * then posts it to the server on a background task and returns a result to the caller. The
 * checkbox and chooseCircle hold the picked choice together: the dialog callback sets both, and
 * the create button reads the checkbox to decide which source supplies the name. A progress HUD is
 * shown before the request and dismissed after it. Any response type other than 0 finishes the
 * activity with RESULT_OK after a short delay.
 */
package com.sytarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sytarix.app.CustomWidget.MyButton;
import com.sytarix.app.CustomWidget.MyEditText;
import com.sytarix.app.Model.Circle;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.coreorb.selectiondialogs.data.SelectableColor;
import pl.coreorb.selectiondialogs.dialogs.ColorSelectDialog;
import pl.coreorb.selectiondialogs.utils.ColorPalettes;

public class CreateCircleActivtity extends AppCompatActivity {
    private static final String TAG_SELECT_COLOR_DIALOG = "TAG_SELECT_COLOR_DIALOG";
    MyEditText circle_name;
    CheckBox ch_chose;
    MyButton bt_create;
    /**
     * Name of the last color picked in the dialog. It is used only while ch_chose is checked and
     * stays "" until a color is picked.
     */
    String chooseCircle = "";
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is shared through this field.
     */
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new screen slides in from the bottom while the previous one stays in place.
        overridePendingTransition(R.anim.activity_open_translate_from_bottom , R.anim.activity_no_animation);
        setContentView(R.layout.activity_create_circle_activtity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Create a New Circle");
        }

        circle_name = (MyEditText) findViewById(R.id.circle_name);
        ch_chose = (CheckBox) findViewById(R.id.ch_chose);
        bt_create = (MyButton) findViewById(R.id.bt_create);

        ch_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the box on its own, so it is reset to unchecked here. Only a pick
                // in the dialog can check it, which means a checked box is always paired with a
                // name in chooseCircle. Cancelling the dialog leaves it unchecked.
                ch_chose.setChecked(false);
                showIconSelectDialog();
            }
        });

        bt_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name;
                // A picked name wins over typed text. For example, after picking a color the user
                // types "Family", and the picked name is still the one sent.
                if (ch_chose.isChecked()) {
                    name = chooseCircle;
                } else {
                    name = circle_name.getText().toString();
                }
                // An empty name from either source stops the request with a toast. Whitespace-only
                // typed text is not empty, so it is sent.
                if (!name.equals("")) {
                    Circle circle = new Circle();
                    circle.setNameCircle(name);
                    // The circle carries the session token and is marked selected before it is
                    // posted.
                    circle.setTokenId(AppSession.getUserSession(getApplicationContext(), AppSession.TOKEN_ID));
                    circle.setSelected(true);
                    new sendCode().execute(circle);
                } else {
                    AppToast.shortToast("Please enter or select circle");
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the color picker through the support fragment manager under TAG_SELECT_COLOR_DIALOG.
     * Its callback is the only place that checks ch_chose and fills chooseCircle.
     */
    private void showIconSelectDialog() {
        (new ColorSelectDialog.Builder(getApplicationContext()))
                .setColors(ColorPalettes.loadMaterialDesignColors500(getApplicationContext(), false))
                .setColors(R.array.color, R.array.planets, R.array.planets)
                .setTitle(R.string.selectiondialogs_color_dialog_title)
                .setSortColorsByName(true)
                .setOnColorSelectedListener(new ColorSelectDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(SelectableColor selectedItem) {
                        ch_chose.setChecked(true);
                        System.out.println(selectedItem.getName());
                        chooseCircle = selectedItem.getName();
                        // Clears the typed name so that after a pick only the picked name is held.
                        circle_name.setText("");
                    }
                })
                .build().show(getSupportFragmentManager(), TAG_SELECT_COLOR_DIALOG);
    }


    /**
     * Takes a Circle, reports no progress, and yields the raw response string, or null if the call
     * threw.
     */
    class sendCode extends AsyncTask<Circle, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD is cancellable by the user, but nothing here cancels the task, so
            // onPostExecute still runs.
            hud = KProgressHUD.create(CreateCircleActivtity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            // The request failed and returned no response
            if (s == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                int type = Integer.parseInt(jsonObject.getString("type"));
                // A type of 0 only shows the server's message and keeps the screen open. Any other
                // value shows the message and then closes the screen.
                if (type == 0) {
                    AppToast.shortToast(jsonObject.getString("msg"));
                } else {
                    AppToast.shortToast(jsonObject.getString("msg"));

                    Handler handler = new Handler();
                    // The one-second delay leaves the toast visible before the activity closes and
                    // returns the extra "result" set to "create".
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", "create");
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }, 1000);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(Circle... params) {
            String json = null;
            try {
                // Only the first Circle is sent. Any exception is printed and becomes a null
                // result, which onPostExecute ignores after dismissing the HUD.
                json = ApiModel.createCircle(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }

}
