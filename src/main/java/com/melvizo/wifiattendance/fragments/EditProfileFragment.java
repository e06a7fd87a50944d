/*
 * Lets the signed-in user edit their cached profile details and replace their profile picture.
 * onCreate copies stored values from PreferenceHelper into string fields, and onViewCreated binds
 * the views and fills them through updateData. The save button checks the edited fields, then
 * saveProfile sends them to userswrite.php and writes them back to preferences only when the JSON
 * reply reports success. The picture path runs selectProfile, the permission check, the
 * selectImage dialog, the camera or gallery activity, onActivityResult, a 1:1 oval crop, a JPEG
 * written to external storage, and a multipart upload to upload.php. The shared dialog field holds
 * whichever progress dialog is current, and the shared v field lets showSnackbar find the root
 * view.
 */
package com.melvizo.wifiattendance.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvizo.wifiattendance.ConstantsValues;
import com.melvizo.wifiattendance.R;
import com.melvizo.wifiattendance.utility.PreferenceHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment {

    EditText etname, etMobile, etUberEmail, etWiproId, etEmail;
    TextView tvEmail, tvUpdatePicture;
    Button btnSave;
    /**
     * Loaded from preferences in onCreate and overwritten from the inputs on each save click;
     * saveProfile and uploadImage read these fields rather than the views. The stored id arrives
     * in wiproid, while the edited one is kept in id.
     */
    String email, name, id, mobile = "", gender, uberemail, wiproid;
    RadioButton rbMale, rbFemale;
    private Context mContext;
    private Uri resultUri;
    private View v;
    private String image_path;
    private CircularImageView ivProfile;
    private ProgressDialog dialog;
    /**
     * PERMISSION_ALL and REQ_CAMERA share the value 1 without clashing, because one is matched
     * only in onRequestPermissionsResult and the other only in onActivityResult.
     */
    final int PERMISSION_ALL = 1;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults by position 0, 1 and 2 as
     * camera, read and write.
     */
    String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    final int REQ_CAMERA = 1;
    final int REQ_GALLERY = 2;
    private Uri picUri;
    private String tempImageFilePath;
    /**
     * Only a starting value; onActivityResult replaces it with a timestamped file name for every
     * crop it saves.
     */
    private String cropImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crop_temp.jpg";
    String pic= "";

    public EditProfileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones saveProfile writes, for example "uber_email" and
        // "wiproid", or an edited value would not reappear on the next visit.
        email = PreferenceHelper.getHelper().getString("email");
        name = PreferenceHelper.getHelper().getString("name");
        mobile = PreferenceHelper.getHelper().getString("mobile");
        PreferenceHelper.getHelper().getString("logged_in");
        pic = PreferenceHelper.getHelper().getString("profile_pic");
        wiproid = PreferenceHelper.getHelper().getString("wiproid");
        gender = PreferenceHelper.getHelper().getString("gender");
        uberemail = PreferenceHelper.getHelper().getString("uber_email");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_profile, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.v = v;

        etEmail = v.findViewById(R.id.etEmail);
        tvEmail = v.findViewById(R.id.tvEmail);
        // The email is shown but not edited here; it comes only from preferences and is sent as
        // pemail on both save and upload.
        tvEmail.setText(email);
        ivProfile = v.findViewById(R.id.ivProfile);
        etMobile = v.findViewById(R.id.etMobile);
        rbMale = v.findViewById(R.id.rbMale);
        rbFemale = v.findViewById(R.id.rbFemale);
        btnSave = v.findViewById(R.id.btnLogin);
        etname = v.findViewById(R.id.etname);
        etWiproId = v.findViewById(R.id.etWiproId);
        tvUpdatePicture = v.findViewById(R.id.tvUpdatePicture);
        tvUpdatePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProfile();
            }
        });
        etUberEmail = v.findViewById(R.id.etUberoEmail);

        // Must run after every findViewById above, since updateData writes into those views.
        updateData();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-reads the inputs on every click, so saveProfile always sends what is
                // currently on screen.
                mobile = etMobile.getText().toString().trim();
                name = etname.getText().toString().trim();
                id = etWiproId.getText().toString().trim();
                uberemail = etUberEmail.getText().toString().trim();
                // With neither button checked, gender becomes "", which the last check below
                // rejects.
                if (rbMale.isChecked()) {
                    gender = "Male";
                } else if (rbFemale.isChecked()) {
                    gender = "Female";
                } else {

                    gender = "";
                }


                // The checks run in order and only the first failure is shown. The mobile check
                // needs at least 10 characters, so "98765" (5) is rejected, while longer input of
                // any kind passes.
                if (name.isEmpty()) {

                    showSnackbar("Please enter name");


                } else if (email.isEmpty()) {


                    showSnackbar("Please enter email address");

                } else if (!isValidEmail(email)) {

                    showSnackbar("Please enter valid  email address");

                }else if (mobile.isEmpty()) {

                    showSnackbar("Please enter mobile no.");

                } else if (mobile.length() < 10) {

                    showSnackbar("Please enter valid mobile no.");


                } else if (id.isEmpty()) {


                    showSnackbar("Please enter Wipro ID");

                } else if (uberemail.isEmpty()) {


                    showSnackbar("Please enter Uber email.");

                }
                else if (!isValidEmail(uberemail)) {


                    showSnackbar("Please enter valid Uber email.");

                }
                else if (gender.isEmpty()) {


                    showSnackbar("Please select gender");

                }

                else {
                    // Reached only when every field above passed.
                    saveProfile();
                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a save or upload dialog still showing, so it does not outlive the fragment's
        // view.
        removeWait();
    }

    /**
     * TextUtils.isEmpty covers both null and "", and matches() requires the whole string to fit
     * the address pattern.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void saveProfile() {
        // Cannot be cancelled, so the user waits until one of the callbacks below dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        OkHttpClient client = new OkHttpClient();
        // Query values are encoded so user input cannot add or alter parameters
        HttpUrl url = HttpUrl.parse(ConstantsValues.URL + "userswrite.php").newBuilder()
                .addQueryParameter("name", name)
                .addQueryParameter("pemail", email)
                .addQueryParameter("gender", gender)
                .addQueryParameter("wiproid", id)
                .addQueryParameter("mobile", mobile)
                .addQueryParameter("uberemail", uberemail)
                .build();
        // No method is set, so OkHttp sends a GET with the fields in the query string.
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                showSnackbar(e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                // The body can be read only once, so it is kept in s for the error path below.
                String s = response.body().string();
                try {
                    JSONObject jb = new JSONObject(s);
                    // getString throws JSONException when datainsert is missing, which lands in
                    // the catch below. The comparison ignores case, so "t" and "T" both count as
                    // success.
                    String status = jb.getString("datainsert");
                    if (!status.equalsIgnoreCase("t")) {
                        showSnackbar("Profile not updated. Please try again!");
                    } else {
                        // Preferences change only after the server accepts the update. The email
                        // is not saved because this screen never changes it, and id goes under
                        // "wiproid", the key onCreate reads.
                        PreferenceHelper.getHelper().saveString("name", name);
                        PreferenceHelper.getHelper().saveString("mobile", mobile);
                        PreferenceHelper.getHelper().saveString("wiproid", id);
                        PreferenceHelper.getHelper().saveString("gender", gender);
                        PreferenceHelper.getHelper().saveString("uber_email", uberemail);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON is shown to the user as raw text.
                    showSnackbar(s);
                }
            }

        });
    }

    private void updateData() {

        etname.setText(name);
        etMobile.setText(mobile);
        etWiproId.setText(wiproid);
        etUberEmail.setText(uberemail);
        etMobile.setText(mobile);
        // Any gender starting with "m" in any case checks Male, for example "Male" or "male". Any
        // other non-empty value such as "Female" checks Female, and "" leaves both buttons
        // unchecked.
        if(gender.toLowerCase().startsWith("m"))
        {
            rbMale.setChecked(true);
            rbFemale.setChecked(false);
        }
        else if (!gender.isEmpty())
        {
            rbMale.setChecked(false);
            rbFemale.setChecked(true);
        }

        // The stored file name is appended to the image base URL. When loading fails,
        // default_avatar is shown instead.
        Picasso.with(getActivity()).load(ConstantsValues.URL_IMAGE + pic).error(R.drawable.default_avatar).into(ivProfile);

    }

    private void selectProfile() {

        // If any of the three permissions is missing, all three are requested together with code
        // PERMISSION_ALL. Otherwise the picker opens at once.
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
        } else {
            selectImage();
        }
    }

    /**
     * Returns false at the first permission not granted. A null context or array skips the loop
     * and returns true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_ALL && grantResults.length > 0) {

            // Positions follow the PERMISSIONS array, and all three must be granted to open the
            // picker.
            boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (cameraPermission && readPermission && writePermission) {
                selectImage();
            } else {
                showSnackbar("Permission Denied");
            }
        }
    }

    private void selectImage() {
        // The click handler compares these labels as text, so renaming one means changing its
        // matching branch too.
        final CharSequence[] options = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Html.fromHtml("<font color='#1A90D0'>Add Photo!</font>"));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals("Camera")) {
                    cameraIntent();


                } else if (options[item].equals("Gallery")) {
                    galleryIntent();


                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {

        try {

            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its full-size photo to a fixed temp.jpg. The path is kept so
            // onActivityResult can delete it after cropping.
            tempImageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg";
            File imageFile = new File(tempImageFilePath);
            picUri = Uri.fromFile(imageFile);
            it.putExtra(MediaStore.EXTRA_OUTPUT,picUri);
            // Started through the activity with REQ_CAMERA, which onActivityResult matches
            // together with a non-null picUri.
            getActivity().startActivityForResult(it, REQ_CAMERA);
        } catch (ActivityNotFoundException anfe) {
            showSnackbar("Whoops - your device doesn't support this!");
            anfe.printStackTrace();
        }

    }

    private void galleryIntent() {

        try {

            // Picks from external image storage. If no app handles the request, the error is only
            // logged and nothing is shown.
            Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getActivity().startActivityForResult(it, REQ_GALLERY);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both lead to the same crop step. The camera result uses the
        // Uri saved before launch, because that request sets EXTRA_OUTPUT.
        if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK && picUri != null) {
            Log.e("picURI", picUri.toString());
            startCropImageActivity(picUri);
        }
        if (requestCode == REQ_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri galleryPicUri = data.getData();
            Log.e("galleryPicUri", String.valueOf(galleryPicUri));
            if (galleryPicUri != null) {
                startCropImageActivity(galleryPicUri);
            }
        }

        // The request code comes from the crop library. Its result holds the cropped image Uri,
        // which is read back through the content resolver.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Log.e("CropImageResult", "Yes");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    resultUri=result.getUri();
                    InputStream cropStream = getActivity().getContentResolver().openInputStream(resultUri);
                    // The crop is decoded and re-encoded as JPEG at quality 100 into a file named
                    // Img_ plus the current milliseconds, so each crop gets a new file.
                    Bitmap cropPic = BitmapFactory.decodeStream(cropStream);
                    cropStream.close();
                    String cropImageName = "Img_" + System.currentTimeMillis() + ".jpg";
                    cropImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + cropImageName;
                    File custompic = new File(cropImagePath);
                    if (!custompic.exists()) {
                        custompic.createNewFile();
                    }
                    FileOutputStream fout = new FileOutputStream(custompic);
                    cropPic.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    File file = new File(cropImagePath);
                    // The new image is shown locally first, then showWait comes up before
                    // uploadImage so the dialog covers the upload, and removeWait in its callbacks
                    // clears it.
                    if (file.exists()) {
                        image_path = file.getAbsolutePath();
                        Picasso.with(getActivity()).load(new File(image_path)).into(ivProfile);
                        showWait();
                        uploadImage(new File(image_path));
                        Log.e("CroppedImagePath", image_path);
                    } else {
                        showSnackbar("File not exists, upload another one");

                    }
                    // Removes the full-size camera photo once the crop is saved. After a gallery
                    // pick this only runs if the camera was used earlier.
                    if (tempImageFilePath != null) {

                        File imgFile = new File(tempImageFilePath);
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError().printStackTrace();
                showSnackbar("Cropping Failed");

            }
        }
    }

    private void showWait() {
        // Replaces the dialog field, so removeWait always dismisses the most recent dialog.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startCropImageActivity(Uri imageUri) {

        // The 1:1 aspect ratio keeps the crop square, and the oval shape matches the circular
        // profile view. The crop activity is started from the host activity.
        CropImage.activity(imageUri)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(1, 1)
                .start(getActivity());
    }

    private void removeWait() {
        // The null check is needed because dialog stays null until a save or upload first starts.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void uploadImage(File image) throws Exception {
        OkHttpClient client = new OkHttpClient();
        RequestBody postBodyImage = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("pemail", email)
                .addFormDataPart("image", image.getName(), RequestBody.create(MediaType.parse("image/*"), image))
                .build();
        Request request = new Request.Builder()
                .post(postBodyImage)
                .url(ConstantsValues.URL + "upload.php")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showSnackbar(e.toString());
                removeWait();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeWait();
                // The body is closed unread, so success is judged only by the HTTP status:
                // isSuccessful is true for codes 200 to 299. saveProfile, by contrast, parses its
                // JSON reply.
                response.close();

                // Pooled threads may already have a looper from an earlier upload
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                showSnackbar(response.isSuccessful() ? "Profile image updated successfully" : "Profile image not updated. Please try again!");

            }
        });
    }

    private void showSnackbar(String message) {

        // Needs v, set in onViewCreated, and a view with id root in the layout. Every message,
        // including success, uses the same red long-duration style.
        Snackbar snackbar = Snackbar.make(v.findViewById(R.id.root), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();

    }

}
