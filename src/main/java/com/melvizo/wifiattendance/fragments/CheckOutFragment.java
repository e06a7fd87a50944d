/*
 * Shows the user's current attendance session from values cached in PreferenceHelper and lets them
 * swipe out of it. A slide on the slide button or a tap on the checkout button asks for
 * confirmation. MacVerifyTask then asks the server whether the device's WiFi (MAC and signal level
 * from DashboardFragment) qualifies. Only an "info" reply of "t" starts CheckOutTask, which
 * geocodes the coordinates held in DashboardActivity, sends the checkout and shows a summary
 * dialog leading back to DashboardFragment. Pull-to-refresh runs getProfile, which re-reads the
 * profile into preferences and, for a logged-in user, redraws the session views. The three tasks
 * share one progress dialog field.
 */
package com.melvizo.wifiattendance.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvizo.wifiattendance.ConstantsValues;
import com.melvizo.wifiattendance.DashboardActivity;
import com.melvizo.wifiattendance.R;
import com.melvizo.wifiattendance.utility.PreferenceHelper;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.rojoxpress.slidebutton.SlideButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutFragment extends Fragment {
    Button btnCheckout;
    private ImageView ivSlide;
    private SlideButton slide_button;
    SwipeRefreshLayout svRefresh;
    /**
     * Shared by CheckOutTask, MacVerifyTask and getProfile: each onPreExecute overwrites it with a
     * new ProgressDialog, so it holds only the most recently started one, and that is the one
     * onDestroyView dismisses.
     */
    private ProgressDialog dialog;
    /**
     * Read once in onCreate and used in every request; getProfile stores a returned email under
     * the same preference key but into a local variable, so this field keeps its value until the
     * fragment is created again.
     */
    String pemail = "";
    TextView tvTimeNow, tvLogin, tvLogout, tvTotalTime, CTotalTime;
    CircleProgress circle_progress;
    private View v;
    private Animation animSlide;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, so the email is ready for the first request whichever
        // control the user touches.
        pemail = PreferenceHelper.getHelper().getString("email");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        v = view;

        svRefresh = v.findViewById(R.id.svRefresh);

        slide_button = view.findViewById(R.id.slide_button);
        // The slide and the checkout button lead to the same confirmation, so checkout never
        // starts without a "Yes".
        slide_button.setSlideButtonListener(new SlideButton.SlideButtonListener() {
            @Override
            public void onSlide() {
                showAlert();

            }
        });

        svRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the pull-to-refresh spinner at once; getProfile's ProgressDialog shows
                // progress instead.
                svRefresh.setRefreshing(false);
                new getProfile().execute();
            }
        });

        // These keys are the same ones getProfile writes, so the screen shows what the last
        // profile read saved until a refresh replaces it.
        String loginTime = PreferenceHelper.getHelper().getString("intime");
        String timeNow = PreferenceHelper.getHelper().getString("timenow");
        String logoutTime = PreferenceHelper.getHelper().getString("targetlogouttime");
        String targetHour = PreferenceHelper.getHelper().getString("totaltargethour");
        String currentHour = PreferenceHelper.getHelper().getString("currenttotaltime");
        String percentText = PreferenceHelper.getHelper().getString("percent");

        tvTimeNow = view.findViewById(R.id.tvTimeNow);
        tvLogin = view.findViewById(R.id.tvLogin);
        tvLogout = view.findViewById(R.id.tvLogout);
        tvTotalTime = view.findViewById(R.id.tvTotalTime);
        CTotalTime = view.findViewById(R.id.CTotalTime);
        circle_progress = view.findViewById(R.id.circle_progress);

        tvTimeNow.setText("Time Now - " + timeNow);
        tvTimeNow.setTextColor(getResources().getColor(R.color.black));
        tvLogin.setText("Swipe IN - " + loginTime);
        tvLogin.setTextColor(getResources().getColor(R.color.green700));
        tvLogout.setText("Target Swipe OUT - " + logoutTime);
        tvLogout.setTextColor(getResources().getColor(R.color.red));
        tvTotalTime.setText("Target Hour - " + targetHour);
        tvTotalTime.setTextColor(getResources().getColor(R.color.blue));
        CTotalTime.setText("Current Total Time - " + currentHour);
        CTotalTime.setTextColor(getResources().getColor(R.color.black));

        btnCheckout = view.findViewById(R.id.btnCheckout);
        ivSlide = view.findViewById(R.id.ivSlide);
        // Double.parseDouble throws NumberFormatException for a stored percent that is not a
        // number and NullPointerException for null, so "percent" must hold a number before this
        // view is created.
        Double percentage = Double.parseDouble(percentText);

        // Colour bands here are inclusive at the top: 47.36 is red, 50.0 falls in the "#3A3EC1"
        // band, 78.94 is still that band and 79.0 is "#388E3C". showDialog and getProfile use
        // strict comparisons and other colours, so 47.36 lands in their middle band.
        if (percentage <= 47.36) {
            circle_progress.setFinishedColor(Color.RED);
        } else if (percentage > 47.36 && percentage <= 78.94) {
            circle_progress.setFinishedColor(Color.parseColor("#3A3EC1"));
        } else {
            circle_progress.setFinishedColor(Color.parseColor("#388E3C"));
        }
        // intValue truncates, so 78.9 percent draws as 78.
        circle_progress.setProgress(percentage.intValue());

        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the shared progress dialog from outliving the view; MacVerifyTask and CheckOutTask
        // also return early from onPostExecute once the fragment is no longer added.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a full-screen, non-cancellable summary of the finished session. Back and outside
     * touches are ignored, so tvOk is the only way out. The local dialog shadows the progress
     * dialog field, so dismissing it leaves that field untouched.
     */
    private void showDialog(String intime, String outtime, String inlocation, String outlocation, String totaltime, String percent) {

        final Dialog dialog = new AppCompatDialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires requestFeature before content is added, so this must stay ahead of
        // setContentView or the call throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvOk = dialog.findViewById(R.id.tvOk);
        TextView tvPunchIn = dialog.findViewById(R.id.tvPunchIn);
        TextView tvPunchOut = dialog.findViewById(R.id.tvPunchOut);
        TextView tvInLocation = dialog.findViewById(R.id.tvInLocation);
        TextView tvOutLocation = dialog.findViewById(R.id.tvOutLocation);
        TextView tvTotalTime = dialog.findViewById(R.id.tvTotalTime);
        CircleProgress circlePercentage = dialog.findViewById(R.id.tvPercentage);

        tvPunchIn.setText(intime);
        tvPunchOut.setText(outtime);
        tvInLocation.setText(inlocation);
        tvOutLocation.setText(outlocation);
        tvTotalTime.setText(totaltime);

        Double percentage = Double.parseDouble(percent);

        // Bands: below 47.36 red, below 78.94 "#ff3d00", otherwise green; for example 78.94 is
        // green and 60.5 is "#ff3d00", drawn as 60.
        if (percentage < 47.36) {
            circlePercentage.setFinishedColor(Color.RED);
        } else if (percentage < 78.94) {
            circlePercentage.setFinishedColor(Color.parseColor("#ff3d00"));
        } else {
            circlePercentage.setFinishedColor(Color.GREEN);
        }
        circlePercentage.setProgress(percentage.intValue());

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((DashboardActivity) getActivity()).replaceFragment(new DashboardFragment());
            }
        });

        dialog.show();
        // Window size is set after show so the dialog fills the screen instead of wrapping the
        // layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private void showSnackbar(String message) {
        // Anchored on the fragment layout's root view; the red background marks every message
        // shown here, whether a connection error or a raw server reply, as an error.
        Snackbar snackbar = Snackbar.make(v.findViewById(R.id.root), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Confirmation gate for checkout: "Yes" closes the alert and starts MacVerifyTask, "No" only
     * closes it, so nothing is sent without an explicit yes.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage("Are you sure you want to SWIPE OUT?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                new MacVerifyTask().execute();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Sends the checkout request and turns the server's JSON array reply into the summary dialog,
     * or into a snackbar on failure.
     */
    private class CheckOutTask extends AsyncTask<String, String, String> {

        Calendar calendar;
        SimpleDateFormat dateFormat, timeFormat;
        Geocoder geocoder;
        private String outDate, inTime;

        CheckOutTask() {
            // The calendar is taken when the task is constructed, so outDate reflects the day the
            // task was created, while outTime is read later on the background thread.
            this.calendar = Calendar.getInstance();
            this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            this.timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
            // Built on the UI thread when the task is constructed; the blocking lookup itself runs
            // in doInBackground.
            this.geocoder = new Geocoder(getActivity());
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();

            outDate = dateFormat.format(calendar.getTime());
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String outLocation = "";

                // Blocking reverse-geocode of the static DashboardActivity coordinates, asking for
                // at most one address. An empty result leaves outLocation as "", and a geocoder
                // IOException goes to the catch below like a network failure.
                List<Address> outAddress = geocoder.getFromLocation(DashboardActivity.latitude,
                        DashboardActivity.longitude, 1);

                // With at most one result, this keeps that address's first line.
                for (Address address : outAddress) {
                    outLocation = address.getAddressLine(0);
                }

                Calendar now = Calendar.getInstance();
                // 24-hour clock, so 5:05:09 in the afternoon is sent as 17:05:09.
                SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                String outTime = tformat.format(now.getTime());

                String url = String.format(Locale.ENGLISH, ConstantsValues.URL + "checkout.php?pemail=%s&outdate=%s&outtime=%s&outlocation=%s&" +
                                "outlatitude=%s&outlongitude=%s", Uri.encode(pemail), outDate, outTime, Uri.encode(outLocation),
                        DashboardActivity.latitude, DashboardActivity.longitude);

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // A synchronous OkHttp call on the worker thread. A non-2xx status still yields a
                // body here, which onPostExecute treats like any other reply.
                Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Null is the only signal onPostExecute has for a network or geocoder failure, and it
            // shows the connection message for it.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // After detaching, getActivity and the saved view can no longer be used for the dialog
            // or snackbar, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            if (s != null) {
                // The progress dialog is closed before either outcome, so the summary or snackbar
                // is not hidden behind it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    // The reply must be a JSON array whose first object holds all six fields. An
                    // empty array, a missing field or a plain-text body throws JSONException, and
                    // the raw body is shown as the snackbar message.
                    JSONArray jsonArray = new JSONArray(s);

                    String intime = jsonArray.getJSONObject(0).getString("intime");
                    String outTime = jsonArray.getJSONObject(0).getString("outtime");
                    String totalTime = jsonArray.getJSONObject(0).getString("totaltime");
                    String percentage = jsonArray.getJSONObject(0).getString("percent");
                    String inLocation = jsonArray.getJSONObject(0).getString("inlocation");
                    String outLocation = jsonArray.getJSONObject(0).getString("outlocation");

                    showDialog(intime, outTime, inLocation, outLocation, totalTime, percentage);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbar(s);
                }

            } else {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                showSnackbar("Connection Problem, Please check your connection.");
            }
        }
    }

    /**
     * Asks the server whether the current WiFi connection qualifies for checkout, and starts
     * CheckOutTask only on approval.
     */
    private class MacVerifyTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                // The MAC and signal level come from DashboardFragment's static helpers using the
                // activity, and are concatenated as they are; only pemail is encoded.
                URL url = new URL(ConstantsValues.URL + "macverify.php?mac=" + DashboardFragment.getMacAddress(getActivity()) + "&signal=" + DashboardFragment.getLevel(getActivity()) + "&pemail=" + Uri.encode(pemail));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.close();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                // HttpURLConnection throws an IOException for an error status instead of returning
                // a null stream, so those replies end in the catch block and return null.
                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;
                // Reassembles the body line by line, adding "\n" after each line; {"info":"t"}
                // becomes {"info":"t"} plus a newline, which JSONObject still parses.
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");

                // An empty body is reported as null, so onPostExecute shows the connection message
                // rather than trying to parse "".
                if (buffer.length() != 0) {
                    final String JSONResponse = buffer.toString();
                    Log.e("JSONResponse", JSONResponse);

                    return JSONResponse;
                } else {
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs after the return value is computed, so the connection is closed on success,
                // on empty bodies and on exceptions alike.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("Log", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (!isAdded()) {
                return;
            }
            if (s != null) {
                if (dialog.isShowing()) {
                    // Dismissed before CheckOutTask starts, because CheckOutTask's onPreExecute
                    // replaces the field with its own progress dialog.
                    dialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    String info = jsonObject.getString("info");

                    // Case-insensitive, so "t" and "T" both approve; any other value shows the
                    // WiFi warning, and a reply without "info" falls to the catch and shows the
                    // raw body.
                    if (info.equalsIgnoreCase("t")) {
                        new CheckOutTask().execute();
                    } else {
                        showSnackbar("You are not connected to Northwind WiFi. Please connect and retry!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbar(s);
                }

            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                showSnackbar("Connection Problem, Please check your connection.");
            }
        }
    }

    /**
     * Re-reads the user's profile and session from the server, saves them into preferences and,
     * for a logged-in user, redraws the session views.
     */
    private class getProfile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {

                // The email is Uri-encoded and the version parameter is fixed at 1.0.
                String url = String.format(Locale.ENGLISH, ConstantsValues.URL + "usersread.php?pemail=%s&version=1.0", Uri.encode(pemail));
                URL url1 = new URL(url);
                urlConnection = (HttpURLConnection) url1.openConnection();
                // Same connection setup and response reading as MacVerifyTask; an error status, an
                // IOException or an empty body all end as null.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.close();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");

                if (buffer.length() != 0) {
                    final String JSONResponse = buffer.toString();
                    Log.e("JSONResponse", JSONResponse);

                    return JSONResponse;
                } else {
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("Log", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Unlike the other two tasks, this one does not check isAdded, so it relies on the
            // view fields still existing when it finishes.
            if (s != null) {

                // Null-checked here, whereas the other tasks call isShowing; dismiss also works on
                // a dialog that is no longer showing.
                if (dialog != null) {
                    dialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // All eight profile fields are read before anything is saved, so a missing one
                    // throws JSONException and none of them is stored.
                    String pemail = jsonObject.getString("pemail");
                    String name = jsonObject.getString("name");
                    String loggedIn = jsonObject.getString("loggedin");
                    String profile_pic = jsonObject.getString("profile_pic");
                    String wiproid = jsonObject.getString("wiproid");
                    String gender = jsonObject.getString("gender");
                    String uberemail = jsonObject.getString("uberemail");
                    String mobile = jsonObject.getString("mobile");

                    PreferenceHelper.getHelper().saveString("email", pemail);
                    PreferenceHelper.getHelper().saveString("name", name);
                    PreferenceHelper.getHelper().saveString("logged_in", loggedIn);
                    PreferenceHelper.getHelper().saveString("profile_pic", profile_pic);
                    PreferenceHelper.getHelper().saveString("wiproid", wiproid);
                    PreferenceHelper.getHelper().saveString("gender", gender);
                    PreferenceHelper.getHelper().saveString("uber_email", uberemail);
                    PreferenceHelper.getHelper().saveString("mobile", mobile);

                    // Only "y" or "Y" updates the session keys and views; any other value saves
                    // the profile but leaves the screen showing the old session.
                    if (loggedIn.equalsIgnoreCase("y")){
                        // These six reads come after the profile saves, so a missing session field
                        // leaves the profile stored but the session unchanged, and the raw body is
                        // shown in the snackbar.
                        String loginTime = jsonObject.getString("intime");
                        String timeNow = jsonObject.getString("timenow");
                        String logoutTime = jsonObject.getString("targetlogouttime");
                        String targetHour = jsonObject.getString("totaltargethour");
                        String currentHour = jsonObject.getString("currenttotaltime");
                        String percentText = jsonObject.getString("percent");

                        PreferenceHelper.getHelper().saveString("intime",loginTime);
                        PreferenceHelper.getHelper().saveString("timenow",timeNow);
                        PreferenceHelper.getHelper().saveString("targetlogouttime",logoutTime);
                        PreferenceHelper.getHelper().saveString("totaltargethour",targetHour);
                        PreferenceHelper.getHelper().saveString("currenttotaltime",currentHour);
                        PreferenceHelper.getHelper().saveString("percent",percentText);

                        // Only the text changes; the colours set in onViewCreated stay on these
                        // views.
                        tvTimeNow.setText("Time Now - " + timeNow);
                        tvLogin.setText("Swipe IN - " + loginTime);
                        tvLogout.setText("Target Swipe OUT - " + logoutTime);
                        tvTotalTime.setText("Target Hour - " + targetHour);
                        CTotalTime.setText("Current Total Time - " + currentHour);

                        Double percentage = Double.parseDouble(percentText);

                        // Uses the same bands as showDialog, so after a refresh 47.36 shows
                        // "#ff3d00" where onViewCreated would have drawn it with "#3A3EC1".
                        if (percentage < 47.36) {
                            circle_progress.setFinishedColor(Color.RED);
                        } else if (percentage < 78.94) {
                            circle_progress.setFinishedColor(Color.parseColor("#ff3d00"));
                        } else {
                            circle_progress.setFinishedColor(Color.GREEN);
                        }
                        // Truncated the same way as on creation, so 99.99 percent draws as 99.
                        circle_progress.setProgress(percentage.intValue());

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbar(s);
                }

            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }

                showSnackbar("Connection Problem, Please check your connection.");
            }
        }
    }
}
