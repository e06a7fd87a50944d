/*
 * Shows one user's attendance days as a scrolling list, one page at a time, fetched as JSON from a
 * calendar.php endpoint keyed by the email saved in preferences. onViewCreated wires the two
 * paging buttons and starts the first load. getCalendarStart requests the default page, while
 * getCalendarStartOther adds an sn and an action of next or prev. Both tasks parse the reply into
 * the shared days list, store the serial numbers of its first and last entries, set the button
 * states and average-hour text, and install a new ListAdapter that reads days directly. Paging
 * relies on serial numbers stored by an earlier load.
 */
package com.melvizo.wifiattendance.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvizo.wifiattendance.ConstantsValues;
import com.melvizo.wifiattendance.R;
import com.melvizo.wifiattendance.model.Cal;
import com.melvizo.wifiattendance.utility.PreferenceHelper;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment
{
    /**
     * Root view saved in onViewCreated so showSnackbar can find the R.id.root anchor later.
     */
    private View v;
    RecyclerView rvList;
    /**
     * Rows for the current page. Each task's onPostExecute clears and refills it on the main
     * thread, and ListAdapter reads it by position, so the list shows whatever this holds.
     */
    ArrayList<Cal> days = new ArrayList<>();
    /**
     * Set in onCreate, before onViewCreated starts any request, and URL-encoded into every
     * request's pemail parameter.
     */
    String pEmail = "";
    Gson gson = new Gson();

    TextView tvCount;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new non-cancelable dialog, and
     * onPostExecute or onDestroyView dismisses whichever instance is current.
     */
    private ProgressDialog dialog;
    Button btnPrev, btnNext;
    /**
     * Serial numbers of the first and last day on the loaded page. The next button sends firstSn
     * and prev sends lastSn. A page with no days leaves both at their earlier values.
     */
    String firstSn = "";
    String lastSn = "";
    /**
     * Set to next or prev by a button listener just before the paging task runs, then read on the
     * worker thread to build the URL.
     */
    private String action = "";
    int totalTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pEmail = PreferenceHelper.getHelper().getString("email");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvList = view.findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvCount = view.findViewById(R.id.tvCount);
        this.v = view;
        btnPrev = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action is assigned before execute, so the worker thread sees the chosen
                // direction when it builds the URL.
                action = "next";
                new getCalendarStartOther().execute();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = "prev";
                new getCalendarStartOther().execute();
            }
        });

        // Initial load, sent without sn or action. The response then sets each paging button's
        // enabled state.
        new getCalendarStart().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides any progress dialog still showing when the view is torn down.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Loads the default page. onPreExecute shows the dialog on the main thread, doInBackground
     * performs the HTTP request, and onPostExecute parses the reply and updates the views back on
     * the main thread.
     */
    private class getCalendarStart extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only pemail is sent, so the server chooses which page comes back.
            String link = ConstantsValues.URL + "calendar.php?pemail="+ Uri.encode(pEmail);
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(link);
                urlConnection = (HttpURLConnection) url.openConnection();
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
                // Reads the body line by line and appends a newline after each line. An empty body
                // returns null, which is treated the same as a failed connection.
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    return null;
                }
                String result = buffer.toString();
                Log.e("JSONResponse",result);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on every path, including the early null returns inside the try.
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
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Returns before touching any view or the dialog when the fragment is no longer added
            // to its activity.
            if (!isAdded())
                return;
            if (result!=null) {
                // The old page's rows are dropped before the new reply is parsed.
                days.clear();
                if (dialog.isShowing())
                    dialog.dismiss();

                try {
                    // A malformed body or a missing prev, avghour or next key throws
                    // JSONException. The catch below then shows the raw response text in the
                    // snackbar.
                    JSONObject jsonObject = new JSONObject(result);

                    String pre = jsonObject.getString("prev");

                    String avgHour = jsonObject.getString("avghour");

                    // The average-hours value is displayed exactly as the server sent it.
                    tvCount.setText(avgHour);

                    String next = jsonObject.getString("next");

                    // prev and next act as flags: the string 0 disables the matching button and
                    // any other value enables it. For example, prev 0 with next 1 leaves only the
                    // next button active.
                    if (next.equals("0")) {
                        btnNext.setEnabled(false);
                    }
                    else {
                        btnNext.setEnabled(true);
                    }
                    if (pre.equals("0")) {
                        btnPrev.setEnabled(false);
                    }
                    else {
                        btnPrev.setEnabled(true);
                    }

                    Iterator<String> iter = jsonObject.keys();

                    // the first three keys are prev, avghour and next
                    iter.next();
                    iter.next();
                    iter.next();

                    // Every remaining key maps to one day's object, which Gson converts into a
                    // Cal. Rows are added in iteration order, so that order sets the list order
                    // and decides which entries supply firstSn and lastSn.
                    while (iter.hasNext()) {
                        String key = iter.next();

                        JSONObject cal = jsonObject.getJSONObject(key);
                        Cal model = gson.fromJson(cal.toString(), Cal.class);
                        days.add(model);
                    }
                    // With an empty page, the serial numbers from the previous page are kept, so
                    // paging continues from where it was.
                    if (days.size() > 0){
                        firstSn = days.get(0).getSn();
                        lastSn = days.get(days.size() - 1).getSn();
                    }

                    // A new adapter is installed instead of notifying the old one. Because it
                    // reads days, it shows exactly the rows just parsed.
                    rvList.setAdapter(new ListAdapter(getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbar(result);
                }
            } else {
                // Reaching here means the request failed, returned no input stream, or returned an
                // empty body.
                if (dialog.isShowing())
                    dialog.dismiss();
                showSnackbar("Connection Problem, Please check your connection.");
            }
        }
    }

    /**
     * Loads the page before or after the current one. It matches getCalendarStart except for the
     * URL it builds and a broader catch in onPostExecute.
     */
    private class getCalendarStartOther extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String link;

            // next, matched without case, sends the first serial number on screen, and any other
            // action sends the last one. With firstSn 12 and action next, the query ends in
            // &sn=12&action=next.
            if (action.equalsIgnoreCase("next")) {
                link = ConstantsValues.URL + "calendar.php?pemail="+ Uri.encode(pEmail) +"&sn="+ firstSn +"&action="+ action;
            }
            else {
                link = ConstantsValues.URL + "calendar.php?pemail=" + Uri.encode(pEmail) + "&sn=" + lastSn + "&action=" + action;
            }

            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(link);
                urlConnection = (HttpURLConnection) url.openConnection();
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
                if (buffer.length() == 0) {
                    return null;
                }
                String result = buffer.toString();
                Log.e("JSONResponse",result);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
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
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            if (!isAdded())
                return;
            if (result!=null) {
                days.clear();
                if (dialog.isShowing())
                    dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String pre = jsonObject.getString("prev");

                    String avgHour = jsonObject.getString("avghour");

                    tvCount.setText(avgHour);

                    String next = jsonObject.getString("next");
                    days.clear();

                    if (next.equals("0")) {
                        btnNext.setEnabled(false);
                    }
                    else {
                        btnNext.setEnabled(true);
                    }
                    if (pre.equals("0")) {
                        btnPrev.setEnabled(false);
                    }
                    else {
                        btnPrev.setEnabled(true);
                    }

                    Iterator<String> iter = jsonObject.keys();

                    // the first three keys are prev, avghour and next
                    iter.next();
                    iter.next();
                    iter.next();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        JSONObject cal = jsonObject.getJSONObject(key);
                        Cal model = gson.fromJson(cal.toString(), Cal.class);
                        days.add(model);
                    }
                    if (days.size() > 0){
                        firstSn = days.get(0).getSn();
                        lastSn = days.get(days.size() - 1).getSn();
                    }

                    rvList.setAdapter(new ListAdapter(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar(result);
                }
            } else {
                if (dialog.isShowing())
                    dialog.dismiss();
                showSnackbar("Connection Problem, Please check your connection.");
            }
        }
    }

    /**
     * Binds the fragment's days list to row_calendar rows. It keeps no copy of the data, so its
     * count and contents follow days directly.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the context passed to the constructor, which is the fragment's
            // activity.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_calendar, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Cal model = days.get(position);

            // Status codes are matched without case: p is Present in green, a is Absent in red, hd
            // is Half Day in blue, wo is Weekly Off in the hint color, and anything else is Not
            // Available in black with a white bar. getStatus must not return null, or this line
            // throws.
            if (model.getStatus().equalsIgnoreCase("p")) {
                holder.tvStatus.setText("Present");
                // Each branch sets the label, the text color and the bar color, so a recycled
                // holder never keeps the previous row's look.
                holder.tvStatus.setTextColor(getResources().getColor(R.color.green));
                holder.vStatus.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else if (model.getStatus().equalsIgnoreCase("a")) {
                holder.tvStatus.setText("Absent");
                holder.tvStatus.setTextColor(getResources().getColor(R.color.red));
                holder.vStatus.setBackgroundColor(getResources().getColor(R.color.red));
            }

            else if (model.getStatus().equalsIgnoreCase("hd")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.blue));
                holder.vStatus.setBackgroundColor(getResources().getColor(R.color.blue));
                holder.tvStatus.setText("Half Day");
            }

            else if (model.getStatus().equalsIgnoreCase("wo")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorHint));
                holder.vStatus.setBackgroundColor(getResources().getColor(R.color.colorHint));
                holder.tvStatus.setText("Weekly Off");
            } else {
                holder.tvStatus.setText("Not Available");
                holder.tvStatus.setTextColor(getResources().getColor(R.color.black));
                holder.vStatus.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // In, out and total times are printed as received, after fixed labels.
            holder.tvIn.setText("IN: "+model.getIntime());
            holder.tvOut.setText("OUT: "+model.getOuttime());
            holder.tvTotal.setText("TOTAL: "+model.getTotaltime());

            // indate is parsed as dd-MM-yyyy and shown as a two-digit day plus an English
            // three-letter month. For example, day 5 and month 3 show as 05 and Mar.
            SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            SimpleDateFormat formatterDay = new SimpleDateFormat("dd", Locale.ENGLISH);
            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMM", Locale.ENGLISH);

            try {
                holder.tvDay.setText(formatterDay.format(dt.parse(model.getIndate())));
                holder.tvMonth.setText(formatterMonth.format(dt.parse(model.getIndate())));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.tvDay.setText("");
                holder.tvMonth.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // Reads days live, so the count changes as soon as a task clears or refills the list.
            return days.size();
        }

        /**
         * Looks up each row view once when the holder is created, so binding does not repeat
         * findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvIn, tvOut, tvTotal, tvStatus, tvDay, tvMonth;
            View vStatus;

            public ViewHolder(View itemView) {
                super(itemView);

                tvIn = itemView.findViewById(R.id.tvIn);
                vStatus = itemView.findViewById(R.id.vStatus);
                tvOut = itemView.findViewById(R.id.tvOut);
                tvTotal = itemView.findViewById(R.id.tvTotal);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvDay = itemView.findViewById(R.id.tvDay);
                tvMonth = itemView.findViewById(R.id.tvMonth);
            }
        }
    }

    private void showSnackbar(String message) {
        // Shows messages on a red snackbar anchored to R.id.root within the saved root view. It is
        // used both for connection errors and for raw responses that failed to parse.
        Snackbar snackbar = Snackbar.make(v.findViewById(R.id.root), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }
}
