/*
 * Runs a timed multiple-choice live test. An AsyncTask fetches the question set for the set id
 * passed in the intent, a non-swipeable pager shows one question per page, and a countdown starts
 * from the set's duration. Each Next press appends the question, correct option, chosen option,
 * correctness and marks to five parallel lists held by the activity; skipped questions are not
 * recorded. Finishing the last page, quitting or running out of time builds the answer sheet from
 * those lists and scores it with negative marking. A second AsyncTask posts the results and then
 * shows the sheet, whose OK button closes the activity.
 */
package com.rallaren.diac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.utils.ConstantVariable;
import com.rallaren.utils.NonScrollListView;
import com.rallaren.utils.NonSwipeableViewPager;
import com.rallaren.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole test session; the inner adapters and tasks read and write its fields directly
 * instead of passing data between them.
 */
public class LiveMPSCTestActivity extends AppCompatActivity {
    NonSwipeableViewPager mViewpager;
    /**
     * Built only once the question list has loaded, so it is null until the download returns with
     * data.
     */
    QuestionPagerAdapter QuestionPaperAdapter;
    TextView txtTimeCounter;
    /**
     * Shared stop flag for the countdown. The timer checks it on each tick and in onFinish, so
     * setting it true stops the display and suppresses the time-out dialog at the next tick rather
     * than cancelling the timer at once.
     */
    private boolean isCanceled = false;

    /**
     * Read as strings from the launching intent; duration is in minutes and negative_marks is the
     * penalty per wrong recorded answer, and both are parsed only where they are used.
     */
    String set_id, set_name, duration, negative_marks;
    /**
     * One map per question parsed from the server reply, with id, question, marks and the raw
     * option JSON under option_arr.
     */
    ArrayList<HashMap<String, String>> getQuestionDataList;
    PreferenceHelper preferenceHelper;
    /**
     * Kept as a field so postAttemptedQuestion can show the sheet once the upload finishes.
     */
    AlertDialog alertDialogAndroid;
    /**
     * Kept so onDestroy can cancel the question download and dismiss its progress dialog.
     */
    gettingQuestionAnswer loading;

    /**
     * Parallel lists filled by the Next button: index i in each refers to the same answered
     * question, and all five must grow together because answerSheetDialog and the upload read them
     * by shared index.
     */
    ArrayList<String> questionArr, correctAnsArr, chooseAnsArr, eachQuesMarkArr;
    ArrayList<Boolean> isCorrectAnsArr;
    /**
     * Score totals recomputed from scratch by answerSheetDialog and then sent by
     * postAttemptedQuestion.
     */
    int totalAttempQuestion = 0, correctAnswerCount = 0, wrongAnswerCount = 0;
    double finalObtainedMarks = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the test
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        // The title first shows the selected menu and is replaced by set_name below when the
        // extras can be read.
        appTitle.setText(preferenceHelper.getSelectedMenu());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.app.AlertDialog.Builder(LiveMPSCTestActivity.this, R.style.mAlertDialog)
                        .setIcon(R.drawable.app_icon)
                        .setTitle("Quiet Game")
                        .setMessage("Are you sure you want quiet from Live Test.")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Stops the countdown before the sheet opens so the
                                        // time-out dialog does not appear on top of it; with
                                        // nothing answered there is no sheet to show, so the
                                        // activity simply closes.
                                        stopCounterTimer();
                                        if (questionArr.size() > 0)
                                            answerSheetDialog();
                                        else
                                            finish();
                                    }

                                })
                        .setNegativeButton("No", null)
                        .show();

            }
        });
        // A missing extras bundle throws here; the exception is swallowed, leaving the set fields
        // null.
        try {
            Bundle bundle = getIntent().getExtras();
            set_id = bundle.getString("set_id");
            set_name = bundle.getString("set_name");
            duration = bundle.getString("duration");
            negative_marks = bundle.getString("negative_marks");
            appTitle.setText(set_name);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        mViewpager = (NonSwipeableViewPager) findViewById(R.id.mViewpager);
        txtTimeCounter = (TextView) findViewById(R.id.txtTimeCounter);
        // The lists exist before the download starts, so the quit handlers can read their sizes at
        // any time.
        questionArr = new ArrayList<String>();
        correctAnsArr = new ArrayList<String>();
        chooseAnsArr = new ArrayList<String>();
        isCorrectAnsArr = new ArrayList<Boolean>();
        eachQuesMarkArr = new ArrayList<String>();
        // The download's onPostExecute builds the pager and starts the timer, so nothing
        // question-related exists until it returns.
        loading = new gettingQuestionAnswer();
        loading.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity never closes directly from it;
        // confirming always opens the answer sheet, and with no recorded answers that sheet shows
        // its empty layout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new android.app.AlertDialog.Builder(LiveMPSCTestActivity.this, R.style.mAlertDialog)
                    .setIcon(R.drawable.app_icon)
                    .setTitle("Quiet Game")
                    .setMessage("Are you sure you want quiet from Live Test.")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    answerSheetDialog();
                                    stopCounterTimer();
                                }

                            })
                    .setNegativeButton("No", null)
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels the download with interruption and dismisses its progress dialog so the dialog
        // does not outlive the window.
        stopCounterTimer();
        loading.cancel(true);
        loading.asyncDialog.dismiss();
        super.onDestroy();
    }

    /**
     * CounterTime is in seconds and the timer ticks once per second.
     */
    public void startCounterTimer(final long CounterTime) {
        // Clears the flag so a new timer is not stopped by an earlier stopCounterTimer call.
        isCanceled = false;
        CountDownTimer countDownTimer = new CountDownTimer(CounterTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isCanceled) {
                    // The timer cancels itself here, so a stop request takes effect within one
                    // tick.
                    this.cancel();
                } else {
                    // Hours appear only when the total is at least an hour. With CounterTime 5400
                    // and 5,399,000 ms left the text is 01:29:59 (1 hour, 89 - 60 = 29 minutes,
                    // 5399 - 5340 = 59 seconds); with CounterTime 1800 and 1,799,000 ms left it is
                    // 29:59.
                    String time = (CounterTime >= 3600 ? String.format("%02d:", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)) : "")
                            + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    txtTimeCounter.setText(time);
                }
            }

            public void onFinish() {
                // Skips the time-out dialog when the test already ended through Next, Skip or
                // quitting.
                if (isCanceled)
                    return;
                txtTimeCounter.setText("00:00");
                // Raises the stop flag so every path that ends the test leaves the timer in the
                // same state.
                stopCounterTimer();
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(LiveMPSCTestActivity.this, R.style.mAlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Time Out!!")
                        .setMessage("Oops Time-Out. Try Again Next Time.")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Dismissing the time-out notice leads to the answer
                                        // sheet, whose dialog appears only after the upload
                                        // completes when answers exist.
                                        answerSheetDialog();
                                    }
                                });
                dialog.show();
            }
        };
        countDownTimer.start();
    }

    /**
     * Only raises the flag; the running timer notices it on its next tick.
     */
    public void stopCounterTimer() {
        isCanceled = true;
    }

    /**
     * Scores the recorded answers and prepares the sheet dialog. Each correct answer adds its
     * parsed marks; each wrong one subtracts negative_marks when that is above zero, and otherwise
     * counts as wrong with no mark shown. Example: two answers worth 2, one correct and one wrong,
     * with negative_marks 0.5 give attempted 2, right 1, wrong 1 and final marks 1.5.
     */
    private void answerSheetDialog() {
        LayoutInflater inflater = LayoutInflater.from(LiveMPSCTestActivity.this);
        final View dialogLayout = inflater.inflate(R.layout.dialog_answer_set, null);
        AlertDialog.Builder new_Dialog = new AlertDialog.Builder(LiveMPSCTestActivity.this, R.style.mAlertDialog95);
        new_Dialog.setView(dialogLayout);
        // Not cancelable, so the only way out of the sheet is OK, which finishes the activity.
        new_Dialog.setCancelable(false);
        Button btnOK = (Button) dialogLayout.findViewById(R.id.btnOK);
        TextView txtExamName = (TextView) dialogLayout.findViewById(R.id.txtExamName);
        TextView txtAttemptedQues = (TextView) dialogLayout.findViewById(R.id.txtAttemptedQues);
        TextView txtRightQues = (TextView) dialogLayout.findViewById(R.id.txtRightQues);
        TextView txtWrongQues = (TextView) dialogLayout.findViewById(R.id.txtWrongQues);
        TextView txtFinalMarks = (TextView) dialogLayout.findViewById(R.id.txtFinalMarks);
        ListView mQuesListview = (ListView) dialogLayout.findViewById(R.id.mQuesListview);
        LinearLayout layEmpty = (LinearLayout) dialogLayout.findViewById(R.id.layEmpty);

        layEmpty.setVisibility(View.GONE);

        ArrayList<HashMap<String, String>> mDataset = new ArrayList<>();
        HashMap<String, String> objMap;

        // Attempted counts only questions answered with Next, since skipped ones are never
        // recorded.
        totalAttempQuestion = questionArr.size();
        // Reset so a repeated call recomputes the totals instead of adding to earlier ones.
        correctAnswerCount = wrongAnswerCount = 0;
        finalObtainedMarks = 0.0;
        double quesMarks = 0.0, negMarks = 0.0;
        for (int i = 0; i < questionArr.size(); i++) {
            objMap = new HashMap<>();
            objMap.put("question", questionArr.get(i));
            objMap.put("correct_ans", correctAnsArr.get(i));
            objMap.put("choose_ans", chooseAnsArr.get(i));
            objMap.put("is_correct", String.valueOf(isCorrectAnsArr.get(i)));

            try {
                // Unparseable marks count as 0.0 in the total, while the sheet still shows the raw
                // string.
                quesMarks = Double.parseDouble(eachQuesMarkArr.get(i));
            } catch (Exception e) {
                quesMarks = 0.0;
                System.out.print(e.getMessage());
            }
            try {
                // A missing or malformed negative_marks is treated as no negative marking.
                negMarks = Double.parseDouble(negative_marks);
            } catch (Exception e) {
                negMarks = 0.0;
                System.out.print(e.getMessage());
            }

            if (isCorrectAnsArr.get(i)) {
                // earn_marks is display text: a plus sign followed by the raw marks string, for
                // example +2.
                objMap.put("earn_marks", "+" + eachQuesMarkArr.get(i));
                finalObtainedMarks += quesMarks;
                correctAnswerCount += 1;
            } else {
                // With negative marks of 0.5, the row shows -0.5 and the total drops by 0.5.
                if (negMarks > 0) {
                    objMap.put("earn_marks", "-" + negative_marks);
                    finalObtainedMarks -= negMarks;
                    wrongAnswerCount += 1;
                } else {
                    objMap.put("earn_marks", "");
                    wrongAnswerCount += 1;
                }
            }
            mDataset.add(objMap);
        }

        txtExamName.setText(set_name);
        txtAttemptedQues.setText(String.valueOf(totalAttempQuestion));
        txtRightQues.setText(String.valueOf(correctAnswerCount));
        txtWrongQues.setText(String.valueOf(wrongAnswerCount));
        txtFinalMarks.setText(String.valueOf(finalObtainedMarks));

        // Created here but shown later by postAttemptedQuestion when the sheet has rows.
        alertDialogAndroid = new_Dialog.create();

        if (mDataset.size() > 0) {
            AnswerSheetAdapter QuesAdapter = new AnswerSheetAdapter(LiveMPSCTestActivity.this, mDataset);
            mQuesListview.setAdapter(QuesAdapter);
            // Uploads the results; the sheet appears in that task's onPostExecute whether or not
            // the upload succeeds.
            new postAttemptedQuestion().execute();
        } else {
            // With no recorded answers nothing is uploaded and the empty sheet is shown at once.
            layEmpty.setVisibility(View.VISIBLE);
            alertDialogAndroid.show();
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A connection that is still being set up also counts as available.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) LiveMPSCTestActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Sends the scored attempt to the server and then reveals the answer sheet.
     */
    class postAttemptedQuestion extends AsyncTask<String, String, String> {

        /**
         * Created at construction so the dismiss in onPostExecute has an object even when no
         * connection was found and no progress dialog was shown.
         */
        ProgressDialog asyncDialog = new ProgressDialog(LiveMPSCTestActivity.this, R.style.mAlertDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Without a connection only a toast appears, and doInBackground still attempts the
            // request.
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                asyncDialog = ProgressDialog.show(LiveMPSCTestActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays null when the request throws, which sends onPostExecute into its error branch.
            String result = null;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("student_id", preferenceHelper.getUserid()));
            nameValuePairs.add(new BasicNameValuePair("set_id", set_id));

            // Each list is sent as one backtick-joined string, for example questions A and B
            // become A`B and flags true and false become true`false; the order is kept, so the nth
            // element of every field belongs to the same question.
            nameValuePairs.add(new BasicNameValuePair("ques_arr", TextUtils.join("`", questionArr)));
            nameValuePairs.add(new BasicNameValuePair("correct_ans_arr", TextUtils.join("`", correctAnsArr)));
            nameValuePairs.add(new BasicNameValuePair("choose_ans_arr", TextUtils.join("`", chooseAnsArr)));
            nameValuePairs.add(new BasicNameValuePair("is_correct_ans_arr", TextUtils.join("`", isCorrectAnsArr)));
            nameValuePairs.add(new BasicNameValuePair("each_ques_mark_arr", TextUtils.join("`", eachQuesMarkArr)));

            nameValuePairs.add(new BasicNameValuePair("attempted_ques", String.valueOf(totalAttempQuestion)));
            nameValuePairs.add(new BasicNameValuePair("right_ques", String.valueOf(correctAnswerCount)));
            nameValuePairs.add(new BasicNameValuePair("wrong_ques", String.valueOf(wrongAnswerCount)));
            nameValuePairs.add(new BasicNameValuePair("negative_marks", negative_marks));
            nameValuePairs.add(new BasicNameValuePair("total_duration", duration));
            nameValuePairs.add(new BasicNameValuePair("final_marks", String.valueOf(finalObtainedMarks)));

            // The access token from ConstantVariable accompanies both requests made by this
            // activity.
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(LiveMPSCTestActivity.this)));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://quizserver.example/diac/api_v1/attempted_question_answer.php");
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(post);
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null or non-JSON reply throws here and is reported with the no-internet
                // message.
                JSONObject object = new JSONObject(s);
                try {
                    // status is read as a string; anything other than true, ignoring case, counts
                    // as failure and shows the server's message.
                    if (!Boolean.parseBoolean(object.getString("status")))
                        Toast.makeText(LiveMPSCTestActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LiveMPSCTestActivity.this, getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            }
            // The sheet is shown regardless of the upload outcome, so the user always sees the
            // result.
            if (alertDialogAndroid != null)
                alertDialogAndroid.show();
            asyncDialog.dismiss();
        }
    }


    /**
     * Downloads the question set for set_id and, on success, fills the pager and starts the
     * countdown.
     */
    class gettingQuestionAnswer extends AsyncTask<String, String, String> {

        ProgressDialog asyncDialog = new ProgressDialog(LiveMPSCTestActivity.this, R.style.mAlertDialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            } else {
                asyncDialog = ProgressDialog.show(LiveMPSCTestActivity.this, "", "Please Wait...", true);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The request carries the parent and child ids stored in preferences, the set id and
            // the access token.
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairs.add(new BasicNameValuePair("setid", set_id));
            nameValuePairs.add(new BasicNameValuePair("token", ConstantVariable.getAccess(LiveMPSCTestActivity.this)));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://quizserver.example/diac/api_v1/get_live_question_list.php");
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(post);
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);

            } catch (Exception e) {
                // A failed request leaves result null.
                e.getStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // A fresh list on every result, so an error leaves it empty rather than null.
            getQuestionDataList = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(s);
                try {
                    Boolean mstatus = Boolean.parseBoolean(object.getString("status"));
                    if (mstatus) {
                        HashMap<String, String> dataMap;
                        // Each item needs id, question, marks and option; a missing key throws
                        // inside the loop and keeps only the questions read before it.
                        JSONArray jarray = object.getJSONArray("data");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jObj = jarray.getJSONObject(i);
                            dataMap = new HashMap<>();
                            dataMap.put("id", jObj.getString("id"));
                            dataMap.put("question", jObj.getString("question"));
                            dataMap.put("marks", jObj.getString("marks"));
                            // Options stay as raw JSON text and are parsed per page by the pager
                            // adapter.
                            dataMap.put("option_arr", jObj.getString("option"));
                            getQuestionDataList.add(dataMap);
                        }
                    } else {
                        Toast.makeText(LiveMPSCTestActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
            // Runs on both paths; when no connection was found it acts on the unshown dialog
            // created at construction.
            asyncDialog.dismiss();
            // An empty result, whether from a failed request, a false status or no data, closes
            // the activity.
            if (getQuestionDataList != null && getQuestionDataList.size() > 0) {
                QuestionPaperAdapter = new QuestionPagerAdapter(LiveMPSCTestActivity.this, getQuestionDataList);
                mViewpager.setAdapter(QuestionPaperAdapter);
                mViewpager.setCurrentItem(0);

                try {
                    // duration is in minutes, so 30 gives 1800 seconds; a non-numeric duration
                    // leaves the questions shown but starts no timer.
                    long CounterTime = Long.parseLong(duration) * 60;
                    startCounterTimer(CounterTime);
                } catch (Exception e) {
                    Toast.makeText(LiveMPSCTestActivity.this, "Invalid Duration", Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Builds each question page on demand from getQuestionDataList; the pager cannot be swiped, so
     * pages advance only through Next or Skip.
     */
    public class QuestionPagerAdapter extends PagerAdapter {
        private Context mContext;
        private Activity mActivity;
        private ArrayList<HashMap<String, String>> mDataset;


        public QuestionPagerAdapter(Context context, ArrayList<HashMap<String, String>> Dataset) {
            this.mContext = context;
            // The context is cast to Activity, which is then handed to the option adapter.
            this.mActivity = (Activity) mContext;
            this.mDataset = Dataset;
        }

        @Override
        public int getCount() {
            return mDataset.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which is cast to RelativeLayout, so the page
            // layout's root is expected to be one.
            return view == ((RelativeLayout) object);
        }

        /**
         * Creates one question page; Next starts disabled and grey and is enabled only after an
         * option is tapped.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            View itemView = mLayoutInflater.inflate(R.layout.activity_mcq_content, container, false);
            final HashMap<String, String> map = mDataset.get(position);

            TextView txtQuesNo = (TextView) itemView.findViewById(R.id.txtQuesNo);
            TextView txtQuestion = (TextView) itemView.findViewById(R.id.txtQuestion);
            NonScrollListView mListview = (NonScrollListView) itemView.findViewById(R.id.mListview);
            final Button btnNext = (Button) itemView.findViewById(R.id.btnNext);
            Button btnSkip = (Button) itemView.findViewById(R.id.btnSkip);

            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            btnNext.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

            txtQuesNo.setText(String.valueOf((position + 1)));
            txtQuestion.setText(map.get("question"));

            JSONArray optArray;
            HashMap<String, String> optionMap;
            ArrayList<HashMap<String, String>> OptionList = new ArrayList<>();
            // A parse failure leaves the option list empty or holding only the options read before
            // the error.
            try {
                optArray = new JSONArray(map.get("option_arr"));
                if (optArray.length() > 0) {
                    for (int i = 0; i < optArray.length(); i++) {
                        JSONObject jObj = optArray.getJSONObject(i);
                        optionMap = new HashMap<>();
                        // The id is the option's 1-based position, not a value from the server.
                        optionMap.put("id", String.valueOf((i + 1)));
                        optionMap.put("option_txt", jObj.getString("option_txt"));
                        optionMap.put("is_correct", jObj.getString("is_correct"));
                        OptionList.add(optionMap);
                    }
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            final OptionSelectionAdapter optionAdapter = new OptionSelectionAdapter(mActivity, OptionList, R.layout.row_board_selection);
            mListview.setAdapter(optionAdapter);

            // The inner position parameter is the tapped option index, shadowing the page position
            // used by the buttons below.
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Storing the index and redrawing makes getView capture chooseAnswer and
                    // selectedisCorrect for the chosen row.
                    optionAdapter.selectedPosition = position;
                    optionAdapter.notifyDataSetChanged();
                    btnNext.setEnabled(true);
                    btnNext.setTextColor(Color.parseColor("#FFFFFF"));
                    btnNext.setBackgroundDrawable(getResources().getDrawable(android.R.color.holo_green_dark));
                }
            });

            // Appends the answer to the five parallel lists in the same order, then moves to the
            // next page or, on the last page, opens the sheet and stops the timer.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String question = mDataset.get(position).get("question");
                    // These values come from the option adapter's last getView pass, not from the
                    // click itself.
                    String chooseAns = optionAdapter.chooseAnswer;
                    String correctAns = optionAdapter.correctAnswer;
                    boolean isCorrectAns = optionAdapter.selectedisCorrect;
                    String mark = mDataset.get(position).get("marks");
                    Log.e("message: ", "Question: " + question + "\n "
                            + "Choose Answer: " + chooseAns + "\n "
                            + "Correct Answer: " + correctAns + "\n "
                            + "isCorrectAns: " + isCorrectAns + "\n "
                            + "Mark: " + mark);

                    questionArr.add(mDataset.get(position).get("question"));
                    correctAnsArr.add(optionAdapter.correctAnswer);
                    chooseAnsArr.add(optionAdapter.chooseAnswer);
                    isCorrectAnsArr.add(optionAdapter.selectedisCorrect);
                    eachQuesMarkArr.add(mDataset.get(position).get("marks"));

                    // Compared against the full question list; with 10 questions, page index 9 is
                    // the last.
                    if (position < getQuestionDataList.size() - 1)
                        mViewpager.setCurrentItem(position + 1);
                    else {
                        answerSheetDialog();
                        stopCounterTimer();
                    }
                }
            });

            // Skip records nothing, so a skipped question is absent from both the sheet and the
            // upload.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < getQuestionDataList.size() - 1)
                        mViewpager.setCurrentItem(position + 1);
                    else {
                        answerSheetDialog();
                        stopCounterTimer();
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Shows one question's options and remembers the choice. selectedPosition starts at -1,
     * meaning nothing picked; correctAnswer is set whenever a row marked correct is drawn, and
     * chooseAnswer and selectedisCorrect are set when the selected row is drawn.
     */
    public class OptionSelectionAdapter extends BaseAdapter {
        public int selectedPosition = -1;
        public String correctAnswer = "";
        public String chooseAnswer = "";
        public boolean selectedisCorrect = false;

        private ArrayList<HashMap<String, String>> data;
        private Activity activity;
        private Context mcontext;

        private LayoutInflater inflater = null;
        private int m_nlayoutID = 0;

        public OptionSelectionAdapter(Context context, ArrayList<HashMap<String, String>> c, int layoutID) {
            this.mcontext = context;
            this.activity = (Activity) mcontext;
            data = c;
            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            m_nlayoutID = layoutID;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtTitle;

            // Recycled rows are reused; text, tag and colour are all set below, so nothing carries
            // over from a previous option.
            if (convertView == null)
                convertView = inflater.inflate(m_nlayoutID, null);
            txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

            HashMap<String, String> map = data.get(position);
            txtTitle.setText(map.get("option_txt"));
            txtTitle.setTag(map.get("id"));
            try {
                // Boolean.parseBoolean accepts only true, ignoring case, so values such as 1 or a
                // missing key count as false.
                Boolean isCorrect = Boolean.parseBoolean(map.get("is_correct"));
                if (isCorrect)
                    correctAnswer = map.get("option_txt");
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // The selected row gets white text and every other row dark grey.
            if (selectedPosition == position) {
                try {
                    selectedisCorrect = Boolean.parseBoolean(data.get(position).get("is_correct"));
                    chooseAnswer = data.get(position).get("option_txt");
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                txtTitle.setTextColor(Color.parseColor("#FF424242"));
            }
            return convertView;
        }
    }

    /**
     * Lists every recorded answer on the sheet, one row per map built by answerSheetDialog.
     */
    public class AnswerSheetAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> data;
        private Activity activity;
        private Context mcontext;

        private LayoutInflater inflater = null;

        public AnswerSheetAdapter(Context context, ArrayList<HashMap<String, String>> c) {
            this.mcontext = context;
            this.activity = (Activity) mcontext;
            data = c;
            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_ques_ans_sheet, null);
            }

            final View rowViewline = convertView.findViewById(R.id.rowViewline);

            TextView txtQuesNo = (TextView) convertView.findViewById(R.id.txtQuesNo);
            TextView txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
            TextView txtCorrectAns = (TextView) convertView.findViewById(R.id.txtCorrectAns);
            TextView txtChooseAns = (TextView) convertView.findViewById(R.id.txtChooseAns);
            TextView txtEarnMarks = (TextView) convertView.findViewById(R.id.txtEarnMarks);

            final HashMap<String, String> map = data.get(position);
            txtQuesNo.setText(String.valueOf((position + 1)));
            txtQuestion.setText(map.get("question"));
            txtCorrectAns.setText(map.get("correct_ans"));
            txtChooseAns.setText(map.get("choose_ans"));
            // earn_marks is empty for a wrong answer when no negative marking applies.
            txtEarnMarks.setText(map.get("earn_marks"));

            boolean isCorrect = false;
            try {
                isCorrect = Boolean.parseBoolean(map.get("is_correct"));
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            // Correct rows colour the chosen answer and marks green, all others red.
            if (isCorrect) {
                txtChooseAns.setTextColor(Color.GREEN);
                txtEarnMarks.setTextColor(Color.GREEN);
            } else {
                txtChooseAns.setTextColor(Color.RED);
                txtEarnMarks.setTextColor(Color.RED);
            }

            return convertView;
        }
    }

}
