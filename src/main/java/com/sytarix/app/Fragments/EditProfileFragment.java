/*
 * Fills the form with the name, password and photo URL stored in AppSession. Tapping the image
 * starts a camera capture that writes to profile.jpg in the cache directory through a FileProvider
 * Uri. onActivityResult then sets photoTaken and reloads the image from that file. Save runs
 * updateProfile, which reads and Base64-encodes the file only when photoTaken is set, and sends it
 * with the name and password. On a type "1" reply, the returned name, the sent password and the
 * returned photo URL are written back into the session.
 */
package com.sytarix.app.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.sytarix.app.Networking.ApiModel;
import com.sytarix.app.R;
import com.sytarix.app.Utils.AppSession;
import com.sytarix.app.Utils.AppToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's name, password and photo. The photo is taken with the camera into a file and
 * sent as Base64 on Save.
 */
public class EditProfileFragment extends Fragment {
    /**
     * Request code for the camera capture. onActivityResult ignores a result with any other code
     * or a non-OK result code.
     */
    public static final int CAMERA = 20;
    EditText name, password;
    ImageView image;
    File photoFile;
    boolean photoTaken;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        name = (EditText) rootView.findViewById(R.id.et_name);
        password = (EditText) rootView.findViewById(R.id.et_password);
        image = (ImageView) rootView.findViewById(R.id.profile_image);
        name.setText(AppSession.getUserSession(getActivity(), AppSession.USER_NAME));
        password.setText(AppSession.getUserSession(getActivity(), AppSession.USER_PASSWORD));
        // An empty stored URL leaves the layout's own image in place.
        if (!AppSession.getUserSession(getActivity(), AppSession.PROFILE_IMAGE).equals("")) {
            Picasso.with(getActivity()).load(AppSession.getUserSession(getActivity(), AppSession.PROFILE_IMAGE)).into(image);
        }
        // The path is the same on every open, so each capture overwrites the previous photo.
        photoFile = new File(getActivity().getCacheDir(), "profile.jpg");
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.sytarix.app.fileprovider", photoFile));
                // Lets the camera app write into the FileProvider Uri it was handed.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Started on the activity: NavigationActivity hands the result (no data) on to this fragment.
                getActivity().startActivityForResult(intent, CAMERA);
            }
        });
        rootView.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().equals("")) {
                    AppToast.shortToast("Please enter your name");
                } else {
                    new updateProfile().execute(name.getText().toString(), password.getText().toString());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            photoTaken = true;
            // NO_CACHE makes Picasso read the file again. The path never changes, so an image
            // cached from an earlier capture would otherwise be shown.
            Picasso.with(getActivity()).load(photoFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(image);
        }
    }

    /**
     * Sends strings[0] (name), strings[1] (password) and the new photo, if one was taken; the
     * session follows the reply.
     */
    class updateProfile extends AsyncTask<String, String, String> {
        /**
         * The password exactly as sent, kept so onPostExecute can store it. The reply is not read
         * for a password.
         */
        String pass;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }

        @Override
        protected String doInBackground(String... strings) {
            pass = strings[1];
            String responce = null;
            try {
                // An empty string tells the request that no new photo is included.
                String photo = "";
                if (photoTaken) {
                    // The buffer is sized from the file length. readFully either fills it
                    // completely or throws, and a throw makes the result null.
                    byte[] bytes = new byte[(int) photoFile.length()];
                    DataInputStream in = new DataInputStream(new FileInputStream(photoFile));
                    in.readFully(bytes);
                    in.close();
                    // NO_WRAP keeps the Base64 text on one line with no newline characters.
                    photo = Base64.encodeToString(bytes, Base64.NO_WRAP);
                }
                responce = ApiModel.updateProfile(strings[0], pass, photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hud.dismiss();
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // The session changes only on type "1". On any other type, only the toast
                    // below is shown.
                    if (obj.getString("type").equals("1")) {
                        AppSession.createUserSession(name.getContext(), AppSession.USER_NAME, obj.getString("fullname"));
                        AppSession.createUserSession(name.getContext(), AppSession.USER_PASSWORD, pass);
                        AppSession.createUserSession(name.getContext(), AppSession.PROFILE_IMAGE, obj.getString("photo"));
                        // Cleared so a later Save without a new capture sends no photo.
                        photoTaken = false;
                    }
                    AppToast.shortToast(obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
