/*
 * Lets a signed-in user view and edit profile fields and pick a new profile or cover picture. On
 * creation, gettingProfile posts the stored user id and access token to the get-profile endpoint,
 * then fills the form and avatar and saves the returned data to preferences. The update button
 * copies the form into the get* fields, validates them and runs updateProfile, which posts them as
 * a multipart form along with any cropped profile picture. Picture selection goes through a
 * chooser dialog, the gallery or camera, and for the profile picture a square crop. coverORprofile
 * records which picture a result is for, and getUserpic holds the cropped file path that is read
 * at upload time.
 */
package com.rallaren.diac;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.utils.CircleImageview;
import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.PreferenceHelper;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ProfileEditActivity extends AppCompatActivity {

    /**
     * Written on the UI thread by the update click and read by updateProfile on its worker thread.
     * getUserpic is a local file path set by handleCrop and stays null until a crop succeeds.
     * getCoverpic is set only for the cover picture.
     */
    String getFullName, getEmail, getMobile, getPincode, getUserpic, getCoverpic;
    CircleImageview profileuserPic, uploadPic;
    ImageView imgCover;
    Button btnCoverUpload, btnUpdate;
    EditText txtFullName,txtEmail,txtMobile,txtPincode;
    /**
     * Target of the next picker result: 1 for the cover, 2 for the profile picture. It stays 0
     * until a button is tapped, and onActivityResult does nothing with gallery or camera results
     * while it is 0.
     */
    int coverORprofile = 0;
    /**
     * Kept in a field so the dialog's own click handlers can dismiss it.
     */
    AlertDialog mDialogAndroid;
    PreferenceHelper preferenceHelper;
    /**
     * loading is started in onCreate, so it is set by the time onDestroy runs; updating stays null
     * until a form passes validation.
     */
    gettingProfile loading;
    updateProfile updating;

    /**
     * Request codes that tell gallery and camera results apart in onActivityResult; crop results
     * arrive under Crop.REQUEST_CROP instead.
     */
    public static final int CHOOSE_PHOTO = 112;
    public static final int TAKE_PHOTO = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        // FLAG_SECURE keeps the window's contents out of screenshots and screen recordings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,

                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        preferenceHelper = new PreferenceHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("Profile");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileuserPic = (CircleImageview) findViewById(R.id.profileuserPic);
        uploadPic = (CircleImageview) findViewById(R.id.uploadPic);
        imgCover = (ImageView) findViewById(R.id.imgCover);

        btnCoverUpload = (Button) findViewById(R.id.btnCoverUpload);

        txtFullName = (EditText) findViewById(R.id.txtFullName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtPincode = (EditText) findViewById(R.id.txtPincode);

        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        uploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog opens, because the picker result comes back later in
                // onActivityResult and needs to know which picture it is for.
                coverORprofile=2;
                showPictureDialog();
            }
        });

        btnCoverUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverORprofile=1;
                showPictureDialog();
            }
        });

        // Starts the fetch straight away so the form gets filled from the server; any text the
        // user types before it finishes is overwritten.
        loading = new gettingProfile();
        loading.execute();

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFullName = txtFullName.getText().toString();
                getEmail = txtEmail.getText().toString();
                getMobile = txtMobile.getText().toString();
                getPincode = txtPincode.getText().toString();

                // Checks run in order and stop at the first failure, each with its own toast. For
                // example, "12345" passes the empty pin code test but fails the six-character
                // test, so no request is sent.
                if (getFullName==null||getFullName.length()==0){
                    Toast.makeText(getApplicationContext(),"Fill Full Name.",Toast.LENGTH_LONG).show();
                }else if (getEmail==null||getEmail.length()==0){
                    Toast.makeText(getApplicationContext(),"Fill Email ID.",Toast.LENGTH_LONG).show();
                }else if (!ConstantVariable.eMailValidation(getEmail)){
                    Toast.makeText(getApplicationContext(),"Invalid Email ID.",Toast.LENGTH_LONG).show();
                }else if (getMobile==null||getMobile.length()==0){
                    Toast.makeText(getApplicationContext(),"Fill Mobile No.",Toast.LENGTH_LONG).show();
                }else if (!ConstantVariable.mobNumberValidation(getMobile)){
                    Toast.makeText(getApplicationContext(),"Invalid Mobile No.",Toast.LENGTH_LONG).show();
                }else if (getPincode==null || getPincode.length()==0){
                    Toast.makeText(getApplicationContext(),"Enter Area Pin code",Toast.LENGTH_LONG).show();
                }else if (getPincode.length()!= 6){
                    Toast.makeText(getApplicationContext(),"Invalid Area Pin code",Toast.LENGTH_LONG).show();
                }else{
                    // A new task is built for every submit because an AsyncTask instance can be
                    // executed only once.
                    updating = new updateProfile();
                    updating.execute();
                }

            }
        });


    }


    /**
     * Sends the validated form fields, user id, access token and optional profile picture to the
     * update endpoint, then closes the screen if the server reports success.
     */
    class updateProfile extends AsyncTask<String, String, String> {

        /**
         * This placeholder dialog is replaced by a visible one only when a connection exists;
         * offline, it is never shown but is still dismissed later.
         */
        ProgressDialog progressDialog = new ProgressDialog(ProfileEditActivity.this,R.style.mAlertDialog);

        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, only a toast appears; doInBackground still runs and its request fails,
            // leaving a null result.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(ProfileEditActivity.this, "", "Please Wait...", true);
            }
        }

        protected String doInBackground(String... params) {
            File img=null;
            FileBody fileBody = null;
            String res=null;
            try {
                if (getUserpic != null&&getUserpic.length()!=0&&!getUserpic.contains("http://")) {
                    img = new File(getUserpic);
                    fileBody = new FileBody(img);
                }
            } catch (Exception e) {
                Log.d("Log: ", e.getMessage());
            }

            MultipartEntity multipartEntity = new MultipartEntity();
            try {

                // Null values are sent as empty strings so that every part is present in the form.
                multipartEntity.addPart("userid", new StringBody(preferenceHelper.getUserid()==null?"":preferenceHelper.getUserid()));
                multipartEntity.addPart("username", new StringBody(getFullName==null?"":getFullName));
                multipartEntity.addPart("email", new StringBody(getEmail==null?"":getEmail));
                multipartEntity.addPart("mobile", new StringBody(getMobile==null?"":getMobile));
                multipartEntity.addPart("pincode", new StringBody(getPincode==null?"":getPincode));
                multipartEntity.addPart("token", new StringBody(ConstantVariable.getAccess(ProfileEditActivity.this)==null?"":ConstantVariable.getAccess(ProfileEditActivity.this)));

                // When no local picture is attached, profile_pic is still sent, as an empty
                // string.
                if (getUserpic!=null && !getUserpic.contains("http://") && getUserpic.length()!=0 && img!=null && fileBody!=null) {
                    multipartEntity.addPart("profile_pic", fileBody);
                }else {
                    multipartEntity.addPart("profile_pic", new StringBody(""));
                }

                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://service.example/api_v1/update_profile.php");
                    httpPost.setEntity(multipartEntity);
                    // Any failure here, including network errors, is caught below and leaves res
                    // null.
                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                    HttpEntity entity = httpResponse.getEntity();
                    res = EntityUtils.toString(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result throws here and is caught, so no message is shown but
                // the dialog is still dismissed. parseBoolean is true only for "true", ignoring
                // case. finish() is called before the toast, so the server message shows on both
                // success and failure.
                JSONObject jsonObject =new JSONObject(result);
                if(Boolean.parseBoolean(jsonObject.getString("status"))){
                   finish();
                }
                Toast.makeText(ProfileEditActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                System.out.print(e.getMessage());
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the current profile for the stored user id and access token, saves it to preferences
     * and fills the avatar and form fields.
     */
    class gettingProfile extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(ProfileEditActivity.this,R.style.mAlertDialog);

        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = ProgressDialog.show(ProfileEditActivity.this, "", "Please Wait...", true);
            }
        }

        protected String doInBackground(String... params) {
            String result = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The user id and token are sent as stored, without the empty-string fallback that
            // updateProfile uses.
            nameValuePairs.add(new BasicNameValuePair("user_id", preferenceHelper.getUserid()));
            nameValuePairs.add(new BasicNameValuePair("token",ConstantVariable.getAccess(ProfileEditActivity.this)));

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://service.example/api_v1/get_profile.php");
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // get response content
                result = EntityUtils.toString(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Two nested catches: the outer one handles a null or unparsable response, and the inner
         * one handles missing keys. In every case the dialog is dismissed at the end.
         */
        protected void onPostExecute(String tmpResult) {
            try {
                JSONObject jsonObject = new JSONObject(tmpResult);
                try {
                    if(Boolean.parseBoolean(jsonObject.getString("status"))){
                        // Only the first element of the data array is used.
                        JSONObject object = jsonObject.getJSONArray("data").getJSONObject(0);
                        String getId = object.getString("id");
                        String getUsername = object.getString("username");
                        String getEmail = object.getString("email");
                        String getMobile = object.getString("mobile");
                        String getPincode = object.getString("area_code");
                        String profilePic = object.getString("profile_pic");
                        String myReferral = object.getString("my_referral");
                        // The value is discarded, but a missing use_referral key still throws, and
                        // the inner catch then skips saving and filling the form.
                        object.getString("use_referral");
                        // Preferences are updated before the image load and the form fill, so a
                        // later failure there does not undo the saved values.
                        preferenceHelper.putUserInfo(getId,getUsername,getEmail,getMobile,profilePic,myReferral);
                        try {
                            // The avatar drawable is shown while the image loads and also if
                            // loading fails; the image is scaled to fill the circular view.
                            Picasso.with(ProfileEditActivity.this)
                                    .load(profilePic)
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.avatar)
                                    .error(R.drawable.avatar)
                                    .into(profileuserPic);
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                        // The pin code field is filled from area_code, which is the same value
                        // updateProfile later sends back as pincode.
                        txtFullName.setText(getUsername);
                        txtEmail.setText(getEmail);
                        txtMobile.setText(getMobile);
                        txtPincode.setText(getPincode);
                    }else{
                        Toast.makeText(ProfileEditActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    System.out.print(e.getMessage());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both tasks are cancelled and their dialogs closed so that no dialog is left attached to
        // the destroyed window; updating is checked because it exists only after a valid submit.
        loading.cancel(true);
        loading.progressDialog.dismiss();
        if (updating != null) {
            updating.cancel(true);
            updating.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Inflates a three-option chooser (gallery, camera, cancel) and wires each option; the picker
     * result later comes back through onActivityResult.
     */
    private void showPictureDialog() {
        final View dialogLayout = (LayoutInflater.from(this)).inflate(R.layout.dialog_choose_picture, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.mAlertDialog);
        builder.setView(dialogLayout);

        mDialogAndroid = builder.create();
        mDialogAndroid.show();

        TextView txtGallery = (TextView) dialogLayout.findViewById(R.id.gallery);
        TextView txtCamera = (TextView) dialogLayout.findViewById(R.id.camera);
        TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.cancel);

        txtGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  Intent.ACTION_PICK will open the gallery for image selection
                choosePhotoFromGallary();
                mDialogAndroid.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogAndroid.dismiss();
            }
        });

        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Requesting for open camera app on the phone
                try {
                    // The dialog is dismissed only when a camera exists; otherwise a toast is
                    // shown and the dialog stays open.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
                    {
                        takePhotoFromCamera();
                        mDialogAndroid.dismiss();
                    }
                    else
                    { Toast.makeText(getApplication(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show(); }
                }catch (Exception e){}
            }
        });
        mDialogAndroid.show();
    }

    //Choose photo from gallery
    private void choosePhotoFromGallary() {
        // ACTION_PICK on the external images URI returns a content URI, which getRealPathFromURI
        // resolves to a file path.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, CHOOSE_PHOTO);
    }

    // Photo from camera
    private void takePhotoFromCamera() {
        // No output URI is passed, so the camera app returns only a small bitmap in the "data"
        // extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TAKE_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code is RESULT_OK only if the user selects an Image
        if (requestCode == CHOOSE_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // The cover picture is decoded and shown as it is; only the profile picture
                    // goes through the crop step.
                    if (coverORprofile==1){
                        getCoverpic=getRealPathFromURI(selectedImage);
                        Bitmap bitmap = comprassImage(getRealPathFromURI(selectedImage));
                        imgCover.setImageBitmap(bitmap);
                    }else if (coverORprofile==2){
                        beginCrop(selectedImage);
                    }
                } else {
                        Toast.makeText(this, "unable to select image", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The thumbnail is written to a file so that the camera path can use the same
                // URI-based handling as the gallery path.
                Bitmap b = (Bitmap) data.getExtras().get("data");
                Uri uriData = null;
                try {
                    // saveImage returns null on an IO error, so new File throws here and uriData
                    // stays null.
                    uriData = Uri.fromFile(new File(saveImage(b)));
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                if (uriData != null) {
                    if (coverORprofile==1){
                        // A file URI gives no cursor from the resolver, so getRealPathFromURI
                        // falls back to the URI path, which is the saved file's absolute path.
                        getCoverpic=getRealPathFromURI(uriData);
                        Bitmap bitmap = comprassImage(getRealPathFromURI(uriData));
                        imgCover.setImageBitmap(bitmap);
                    }else if (coverORprofile==2){
                        beginCrop(uriData);
                    }
                } else {
                    Toast.makeText(this, "unable to select image", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // The crop result decides whether getUserpic, the picture that updateProfile uploads,
            // is set.
            handleCrop(resultCode, data);
        }
    }

    /**
     * Decodes the file at path and returns that decoded bitmap at full size; the JPEG written to
     * the byte stream does not change what is returned.
     */
    private Bitmap comprassImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return bitmap;
    }

    /**
     * Saves the bitmap as a millisecond-stamped JPEG under the OEA folder on external storage and
     * returns its absolute path, or null if writing fails.
     */
    public String saveImage(Bitmap bm) {
        // Files go in an OEA directory at the external storage root, created on first use; each
        // one is named with the current milliseconds, as in "<millis>.jpg".
        File root = new File(Environment.getExternalStorageDirectory() + "/OEA");
        if (!root.exists()) {
            root.mkdirs();
        }
        try {
            File imagePath = new File(root, Calendar.getInstance().getTimeInMillis() + ".jpg");
            imagePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the path is returned, so later readers see
            // the complete JPEG.
            fos.flush();
            fos.close();
            Log.d("TAG", "File Saved::--->" + imagePath.getAbsolutePath());
            return imagePath.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void beginCrop(Uri source) {
        // Each crop writes a new millisecond-named file at the external storage root, and Crop is
        // asked for a square result.
        Uri destination = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Calendar.getInstance().getTimeInMillis() + ".jpg"));
        new Crop(source).output(destination).asSquare().start(this);
    }

    /**
     * On success, the cropped file becomes the upload source and is shown at once. A cancelled
     * crop changes nothing, and an error shows the library's message.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            getUserpic=getRealPathFromURI(Crop.getOutput(result));
            profileuserPic.setImageURI(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves a URI to a file path. When the resolver returns a cursor, the path is read from the
     * DATA column of its first row; when it returns none, the URI's own path is used.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Returns true when an active network exists and is connected or connecting; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    protected boolean isConnection() {
        ConnectivityManager Manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = Manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
