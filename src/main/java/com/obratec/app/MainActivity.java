/*
 * Decides at start-up whether this device may skip phone verification. A background lookup keyed
 * by the device's Android ID returns a stored phone number and ID, and a five-second timer then
 * compares that ID with the device's own. On a match the dashboard opens at once. Otherwise the
 * phone entry appears, and a valid number starts a second request whose reply supplies the
 * expected code and number; the code button opens the dashboard only when the typed code equals
 * that code. Both tasks write into the activity's public fields, which the timer and click
 * handlers read on the main thread.
 */
package com.obratec.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


private EditText  texTP, texOTP;
    private TextView Text_Note, TexViwe_OTP_viwe ,txt_back_banner_obj,txt_back_click_obj,txt_mac_obj,waiting_box;
    private static final String TAG = "tea_book_log";
    private Button button,OTP_button;
    /**
     * Stays 0 until a code reply arrives, so the code check also requires received_tp to be
     * non-null; otherwise typing 0 would match the default.
     */
    public int received_otp;
    /**
     * database_mac stays null if the lookup fails or its JSON lacks a key, and
     * device_mac.equals(null) is false, so such a failure leads to the phone entry.
     */
    public String received_tp,device_mac,database_tp,database_mac;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Pads the root view by the system bar sizes so that edge-to-edge content is not drawn
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });



// One builder serves both error dialogs; each use sets title, message and both buttons again
// before show(), so no dialog keeps the previous one's text.
final AlertDialog.Builder builder = new AlertDialog.Builder(this);




        // Mobile number Text viwe Detils = 10 digits
        Text_Note = findViewById(R.id.textView2);
        texTP = findViewById(R.id.txt_TP_Number);

        // OTP NUmber Text Viwe
        texOTP = findViewById(R.id.txt_OPT);


        // Login Button Detils TP Button
        button = findViewById(R.id.button);
        OTP_button = findViewById(R.id.OTP);


        // Login Out put OTP;
        TexViwe_OTP_viwe = findViewById(R.id.textView_otp);

        txt_back_banner_obj = findViewById(R.id.txt_back_banner);
        txt_back_click_obj = findViewById(R.id.txt_back_click);

        txt_mac_obj = findViewById(R.id.txt_mac);

        waiting_box = findViewById(R.id.txt_wait);


        device_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toString();


        String serchurl = "https://api.teabook.example/app-v2/mac_serch.php?";
        String hxDataMac = "Hexadata_MAC";
        String hx_TP = "Hexadata_tp";
        String tp_app = "10";


        // The query has the form base?Hexadata_MAC=<android id>&Hexadata_tp=10.
        String url_mac = serchurl + hxDataMac + "=" + device_mac + "&" + hx_TP + "=" + tp_app;

        // Kept in a final local so the timer can read its done flag and register itself through
        // waiting.
        final GetDataTask2 lookup = new GetDataTask2(url_mac);
        lookup.execute();

// Waits five seconds, with the once-a-second ticks ignored, before judging the lookup; the
// done/waiting handshake covers an answer slower than that.
new CountDownTimer (5000,1000){
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // A slow answer finishes the check when it arrives
        if (!lookup.done) {
            // Lets GetDataTask2.onPostExecute call onFinish again once the reply lands; both run
            // on the main thread, so done cannot change between the check and this assignment.
            lookup.waiting = this;
            return;
        }
        Log.i(TAG, "database_mac :"+database_mac);
        Log.i(TAG, "device_mac   :"+device_mac);
        txt_mac_obj.setText(database_mac);
        if (device_mac.equals(database_mac)){

            Log.i(TAG, "Loading Pre Log season Mode");
            String hexa_auth_TP ="dfdgw34yf3hrgfda54jfjnfe";
            // Skips verification and passes the looked-up phone number, not a typed one, with the
            // device ID and a fixed token under the same three keys the code path below uses.
            Intent intent = new Intent(MainActivity.this, dashboard.class);
            intent.putExtra("hexa_auth_TP",hexa_auth_TP);
            intent.putExtra("Hexadata_tp",database_tp);
            intent.putExtra("Hexadata_MAC",device_mac);
            startActivity(intent);

        }else {
            Log.i(TAG, "Loading OTP MODE");

            // Only the phone entry is revealed here; the code-entry views become visible only
            // after a number is submitted.
            waiting_box.setVisibility(View.INVISIBLE);
            texTP.setVisibility(View.VISIBLE);
            Text_Note.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);



            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String get_tp = texTP.getText().toString();
                    int tp_length = get_tp.length();
                    // Only the length is checked: "12345" (5 characters) is rejected, while any
                    // input of 10 or more characters passes.
                    if (tp_length < 10) {
                        // Both buttons have empty handlers, so either one just closes the dialog.
                        builder.setTitle("Phone number Error").setMessage("Please Check Mobile number.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

                    } else {
                        String url = "https://api.teabook.example/app-v2/otp.php?";
                        String tps = "TP";
                        String hx_tp = "Hexadata_tp";
                        String tp_number = "1";

                        // Uri.encode escapes the typed text, so "12 34" is sent as TP=12%2034.
                        String url_otp = url + tps + "=" + Uri.encode(get_tp) + "&" + hx_tp + "=" + tp_number;

                        // The request runs asynchronously, and the views below switch immediately,
                        // so the code field can appear before received_otp is set; a failed
                        // request later restores the phone entry through txt_back_click.
                        new GetDataTask(url_otp).execute();

                        Log.i(TAG, "TOP Button Clicked");

                        texTP.setVisibility(View.INVISIBLE);
                        Text_Note.setVisibility(View.INVISIBLE);
                        button.setVisibility(View.INVISIBLE);
                        TexViwe_OTP_viwe.setVisibility(View.VISIBLE);
                        texOTP.setVisibility(View.VISIBLE);
                        OTP_button.setVisibility(View.VISIBLE);
                        txt_back_banner_obj.setVisibility(View.VISIBLE);
                        txt_back_click_obj.setVisibility(View.VISIBLE);


                    }


                }
            });


            // Reverses the view switch made on submit. It does not clear received_tp or
            // received_otp, so a code from an earlier reply still matches until a new reply
            // overwrites it.
            txt_back_click_obj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    texTP.setVisibility(View.VISIBLE);
                    Text_Note.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    TexViwe_OTP_viwe.setVisibility(View.INVISIBLE);
                    texOTP.setVisibility(View.INVISIBLE);
                    OTP_button.setVisibility(View.INVISIBLE);
                    txt_back_banner_obj.setVisibility(View.INVISIBLE);
                    txt_back_click_obj.setVisibility(View.INVISIBLE);
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run()

                {

                }
            }).start();


            OTP_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Non-numeric or empty input, or no code received yet, counts as a mismatch
                    boolean otp_ok;
                    try {
                        // Integer.parseInt throws for empty text, letters or values beyond int
                        // range such as 9999999999, and each of these is caught below as a
                        // mismatch.
                        otp_ok = received_tp != null && received_otp == Integer.parseInt(texOTP.getText().toString());
                    } catch (NumberFormatException e) {
                        otp_ok = false;
                    }

                    if (otp_ok) {
                        // The dashboard gets the phone number from the code reply, not from the
                        // text field, so edits made after the request have no effect.
                        Intent intent = new Intent(MainActivity.this, dashboard.class);

                        String hexa_auth_TP = "dfdgw34yf3hrgfda54jfjnfe";
                        intent.putExtra("hexa_auth_TP", hexa_auth_TP);
                        intent.putExtra("Hexadata_tp", received_tp);
                        intent.putExtra("Hexadata_MAC", device_mac);
                        startActivity(intent);

                    } else {

                        builder.setTitle("OTP Miss Match").setMessage("Your Enter OTP Not Match with Mobile number.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();


                    }

                }


            });
        }
    }
}.start();

    }

    // Mac useing Api url
        private class GetDataTask2 extends AsyncTask<Void, Void, String>{
            private String url;
            /**
             * Set on the main thread once the reply has been handled, whether or not it parsed;
             * the timer reads it to decide between judging now and waiting.
             */
            private boolean done;
            /**
             * Holds the timer only when it finished before the reply; onPostExecute then replays
             * its onFinish once.
             */
            private CountDownTimer waiting;

            public GetDataTask2(String Url) {
                this.url = Url;
            }
            @Override
            protected String doInBackground(Void... voids) {

                // Any I/O failure, including an error status that makes getInputStream throw, ends
                // in a null result.
                try {
                    URL url_Mac = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) url_Mac.openConnection();
                    connection.setRequestMethod("GET");

                    // Lines are joined without separators, which is enough for a single JSON
                    // object; disconnect runs even if reading throws.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        return result.toString();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // With a null result or bad JSON the fields keep their earlier values (null at
                // first), so the comparison fails. If "tp" parses but "mac" is missing, only
                // database_tp is set.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        database_tp = jsonObject.getString("tp");
                        database_mac = jsonObject.getString("mac");
                        Log.i(TAG,"MAC_fromDB_URL_runs"+database_mac);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Set after parsing so that the replayed onFinish sees the parsed fields.
                done = true;
                if (waiting != null) {
                    waiting.onFinish();
                }
            }
        }

 // TOP send to mobile code and OTP number
    // Backgrand Function.
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        private String url;

        public GetDataTask(String String_url) {
            this.url = String_url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Log.i(TAG, "TOP doInBackground  1/3");
                URL url_string = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) url_string.openConnection();
                connection.setRequestMethod("GET");

                Log.i(TAG, "TOP doInBackground  2/3");

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    Log.i(TAG, "TOP doInBackground  3/3");

                    return result.toString();
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // passing TOP to output /result viwe for OTP Veriso.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String TP = jsonObject.getString("tp");
                    // Both keys are read before either field is assigned, so a reply missing
                    // "otp", or with a non-integer one, leaves the previous values untouched and
                    // shows no dialog.
                    int OTP = jsonObject.getInt("otp");


                    received_tp = TP;
                    received_otp = OTP;

                    Log.i(TAG, "TOP received");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                // The code could not be asked for: say so, and show the phone entry again
                new AlertDialog.Builder(MainActivity.this).setTitle("OTP Send Error").setMessage("The OTP could not be sent. Please try again.").setPositiveButton("OK", null).show();
                // Runs the back handler to restore the phone entry; it is installed by then,
                // because this task is only started from the phone button.
                txt_back_click_obj.performClick();
            }
        }
    }}
