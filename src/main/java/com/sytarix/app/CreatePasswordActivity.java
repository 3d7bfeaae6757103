/*
 * Shows a password field with an eye icon that switches the text between masked and visible, and a
 * submit button that opens NavigationActivity. Both clicks go through the single onClick handler,
 * which switches on the view id.
 */
package com.sytarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {
	ImageView IV_eye;
	Intent intent;
	Button BT_submit; EditText ET_createPassword;
	/**
	 * True while the password shows as plain text. It starts false to match the masked field.
	 */
	boolean checkEye=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        // The intent is built once here and reused on every submit.
        makeIntent();

		IV_eye = (ImageView) findViewById(R.id.pass_eye);

        IV_eye.setOnClickListener(this);
		
		BT_submit=(Button) findViewById(R.id.bt_submit);

        BT_submit.setOnClickListener(this);

		ET_createPassword=(EditText) findViewById(R.id.et_createPassword);

	}

	public void makeIntent(){
		intent= new Intent(getApplicationContext(), NavigationActivity.class);

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pass_eye:
				// The flag, the icon and the input type are flipped together so they stay in step.
				// TYPE_CLASS_TEXT is combined with each variation because the variation alone sets
				// no input class.
				if (checkEye) {
					checkEye = false;
					hideEye();
					ET_createPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
				} else {
					checkEye = true;
					showEye();
					ET_createPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;
			case R.id.bt_submit:
				startActivity(intent);
				break;

		}
	}
	
	public void showEye(){
		IV_eye.setImageResource(R.drawable.password_show_eye);
	}
	
	public void hideEye(){
		IV_eye.setImageResource(R.drawable.password_hide_eye);
	}
	


}
