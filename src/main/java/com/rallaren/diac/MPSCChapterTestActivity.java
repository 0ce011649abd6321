/*
 * Runs a timed multiple-choice chapter test: it fetches the question set for the chosen set id,
 * shows one question per page, records each answered question, then scores the answers, posts the
 * result and shows an answer sheet. Control starts in onCreate, which launches
 * gettingQuestionAnswer; its result fills the pager through QuestionPagerAdapter and starts the
 * countdown. Each question page builds an OptionSelectionAdapter whose public fields capture the
 * picked and correct options, and the Next button copies them into five index-aligned lists held
 * by the activity. Quitting, timing out or passing the last page all lead to answerSheetDialog,
 * which totals the marks from those lists, fills AnswerSheetAdapter and starts
 * postAttemptedQuestion, whose completion shows the sheet.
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
import android.view.View.OnClickListener;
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
import java.util.List;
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

public class MPSCChapterTestActivity extends AppCompatActivity {
    /**
     * Flag polled by the running CountDownTimer; setting it does not stop the timer at once,
     * because the timer only checks it on its next tick or finish.
     */
    private boolean isCanceled = false;

    PreferenceHelper preferenceHelper;
    /**
     * Test parameters read from the launching intent extras. duration is later parsed as whole
     * minutes and negative_marks as a decimal penalty per wrong answer, so a missing or
     * non-numeric value only shows up at that later parse.
     */
    String set_id, set_name, duration, negative_marks;

    NonSwipeableViewPager mViewpager;
    /**
     * Questions returned by the server, one map per question with id, question, marks and the raw
     * option JSON under option_arr; its size also drives the last-page check in the Next and Skip
     * handlers.
     */
    ArrayList<HashMap<String, String>> getQuestionDataList;
    QuestionPagerAdapter QuestionPaperAdapter;
    /**
     * Parallel lists, appended together only by the Next handler, so index i in every list
     * describes the same answered question; skipped questions are absent from all of them.
     */
    ArrayList<String> questionArr, correctAnsArr, chooseAnsArr;
    ArrayList<Boolean> isCorrectAnsArr;
    ArrayList<String> eachQuesMarkArr;

    /**
     * Results recomputed from the parallel lists by each answerSheetDialog call and then sent by
     * postAttemptedQuestion.
     */
    int totalAttempQuestion = 0, correctAnswerCount = 0, wrongAnswerCount = 0;
    double finalObtainedMarks = 0;

    TextView txtTimeCounter;
    /**
     * Answer sheet built by answerSheetDialog; when answers exist it is shown only from
     * postAttemptedQuestion.onPostExecute after the upload finishes.
     */
    AlertDialog alertDialogAndroid;
    /**
     * Question download task, kept so onDestroy can cancel it and dismiss its progress dialog.
     */
    gettingQuestionAnswer loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }//no screen shot allowed

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferenceHelper = new PreferenceHelper(this);
        TextView txtAppTitle = (TextView) findViewById(R.id.appTitle);
        txtAppTitle.setText(preferenceHelper.getSelectedMenu());

        // The up arrow asks for confirmation; on Yes the timer is stopped first and, with no
        // answered question, the activity just closes instead of showing an answer sheet.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(MPSCChapterTestActivity.this, R.style.mAlertDialog)
                        .setIcon(R.drawable.app_icon)
                        .setTitle("Quiet Game")
                        .setMessage("Are you sure you want quiet from Live Test.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                stopCounterTimer();
                                if (questionArr.size() > 0)
                                    answerSheetDialog();
                                else
                                    finish();
                            }
                        }).setNegativeButton("No", null).show();
            }
        });

        // The whole extras block is guarded, so a missing bundle leaves every test parameter null
        // rather than crashing here; later parses of duration and negative_marks then land in
        // their own catch blocks.
        try {
            Bundle b = getIntent().getExtras();
            set_id = b.getString("set_id");
            set_name = b.getString("set_name");
            duration = b.getString("duration");
            negative_marks = b.getString("negative_marks");
            txtAppTitle.setText(set_name);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        mViewpager = (NonSwipeableViewPager) findViewById(R.id.mViewpager);
        txtTimeCounter = (TextView) findViewById(R.id.txtTimeCounter);

        // The lists must exist before the download starts because the page buttons and both quit
        // paths read them.
        questionArr = new ArrayList<String>();
        correctAnsArr = new ArrayList<String>();
        chooseAnsArr = new ArrayList<String>();
        isCorrectAnsArr = new ArrayList<Boolean>();
        eachQuesMarkArr = new ArrayList<String>();

        loading = new gettingQuestionAnswer();
        loading.execute();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks the same question as the up arrow but always opens the answer sheet,
        // which shows its empty layout when nothing was answered; returning true keeps the key
        // from closing the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            new android.app.AlertDialog.Builder(MPSCChapterTestActivity.this, R.style.mAlertDialog)
                    .setIcon(R.drawable.app_icon)
                    .setTitle("Quiet Game")
                    .setMessage("Are you sure you want quiet from Live Test.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            answerSheetDialog();
                            stopCounterTimer();
                        }
                    }).setNegativeButton("No", null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Teardown raises the timer flag, cancels the download and dismisses its progress dialog
        // so it does not outlive the window.
        stopCounterTimer();
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * timeInSecond is the full test length in seconds; the timer ticks once per second and writes
     * the remaining time into txtTimeCounter.
     */
    public void startCounterTimer(final long timeInSecond) {
        // Reset so that a timer started after an earlier stop is not cancelled on its first tick.
        isCanceled = false;
        // total miliseconds to complete the timer, we will put it in the text view
        // specify seconds to complete the timer (10*1000 means ten second),
        // our 1 interval is second, so our onTick event uses 1 second
        new CountDownTimer(1000 * timeInSecond, 1000) {

            public void onTick(long millisUntilFinished) {
                if (isCanceled) {
                    cancel();
                } else {
                    // Builds hh:mm:ss only when the test is an hour or longer, otherwise mm:ss;
                    // minutes and seconds are remainders after whole hours and whole minutes. For
                    // 3,725,000 ms left on a 90-minute test this gives hours 1, minutes 62 - 60 =
                    // 2, seconds 3725 - 3720 = 5, so "01:02:05".
                    String text = (timeInSecond >= 3600 ? String.format("%02d:", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)) : "")
                            + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    txtTimeCounter.setText(text);
                }
            }

            public void onFinish() {
                // A timer stopped after its last tick can still reach onFinish, so the flag is
                // checked here as well.
                if (isCanceled)
                    return;
                txtTimeCounter.setText("00:00");
                stopCounterTimer();
                // Time-out is final: this dialog has only one button and it leads straight to the
                // answer sheet.
                new android.app.AlertDialog.Builder(MPSCChapterTestActivity.this, R.style.mAlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Time Out!!")
                        .setMessage("Oops Time-Out. Try Again Next Time.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                answerSheetDialog();
                            }
                        }).show();

            }
        }.start();
    }

    /**
     * Only raises the flag; the running timer notices it on its next onTick or onFinish.
     */
    public void stopCounterTimer() {
        isCanceled = true;
    }

    /**
     * Scores the answered questions and prepares the result dialog. For each index i of the
     * parallel lists it adds the question's mark when correct, or subtracts negative_marks when
     * that parses to more than zero; otherwise a wrong answer is counted but scores nothing.
     */
    private void answerSheetDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(
                R.layout.dialog_answer_set, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog95);
        builder.setView(dialogView);
        builder.setCancelable(false);

        Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
        TextView txtExamName = (TextView) dialogView.findViewById(R.id.txtExamName);
        TextView txtAttemptedQues = (TextView) dialogView.findViewById(R.id.txtAttemptedQues);
        TextView txtRightQues = (TextView) dialogView.findViewById(R.id.txtRightQues);
        TextView txtWrongQues = (TextView) dialogView.findViewById(R.id.txtWrongQues);
        TextView txtFinalMarks = (TextView) dialogView.findViewById(R.id.txtFinalMarks);
        ListView mQuesListview = (ListView) dialogView.findViewById(R.id.mQuesListview);
        LinearLayout layEmpty = (LinearLayout) dialogView.findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);

        AnswerSheetAdapter mAnswerSheetAdapter;
        ArrayList<HashMap<String, String>> getDataList = new ArrayList<HashMap<String, String>>();
        // Attempted means answered through Next, so skipped questions are not counted; the totals
        // are reset because this method can run more than once.
        totalAttempQuestion = questionArr.size();
        correctAnswerCount = wrongAnswerCount = 0;
        finalObtainedMarks = 0;
        for (int i = 0; i < questionArr.size(); i++) {
            HashMap<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("question", questionArr.get(i));
            resultMap.put("correct_ans", correctAnsArr.get(i));
            resultMap.put("choose_ans", chooseAnsArr.get(i));
            resultMap.put("is_correct", String.valueOf(isCorrectAnsArr.get(i)));

            double quesObtainedMark = 0.0;
            double negativeMark = 0.0;

            // An unparseable mark counts as 0 for the total, while the raw string is still shown
            // as the earned marks below.
            try {
                quesObtainedMark = Double.parseDouble(eachQuesMarkArr.get(i));
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // Parsed per question though it never changes; null or non-numeric gives 0, which
            // turns off the penalty branch.
            try {
                negativeMark = Double.parseDouble(negative_marks);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // Worked example with three answers, marks "2" each and negative_marks "0.5": correct,
            // wrong, wrong gives 2 - 0.5 - 0.5 = 1.0 with 1 right and 2 wrong; with negative_marks
            // "0" the same answers give 2.0 and blank earned marks for the two wrong rows.
            if (isCorrectAnsArr.get(i)) {
                resultMap.put("earn_marks", "+" + eachQuesMarkArr.get(i));
                //marks
                finalObtainedMarks = finalObtainedMarks + quesObtainedMark;
                correctAnswerCount++;
            } else if (negativeMark > 0) {
                resultMap.put("earn_marks", "-" + negative_marks);
                //marks
                finalObtainedMarks = finalObtainedMarks - negativeMark;
                wrongAnswerCount++;
            } else {
                resultMap.put("earn_marks", "");
                wrongAnswerCount++;
            }
            getDataList.add(resultMap);
        }

        txtExamName.setText(set_name);
        txtAttemptedQues.setText(String.valueOf(totalAttempQuestion));
        txtRightQues.setText(String.valueOf(correctAnswerCount));
        txtWrongQues.setText(String.valueOf(wrongAnswerCount));
        txtFinalMarks.setText(String.valueOf(finalObtainedMarks));

        alertDialogAndroid = builder.create();

        // With answers, the dialog waits for the upload and is shown from postAttemptedQuestion;
        // with none, nothing is uploaded and the empty layout is shown at once.
        if (getDataList.size() > 0) {
            mAnswerSheetAdapter = new AnswerSheetAdapter(MPSCChapterTestActivity.this, getDataList);
            mQuesListview.setAdapter(mAnswerSheetAdapter);
            new postAttemptedQuestion().execute();
        } else {
            layEmpty.setVisibility(View.VISIBLE);
            alertDialogAndroid.show();
        }

        // OK closes the activity; the dialog is not cancelable, so this button is its only way
        // out.
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * True when an active network exists and is connected or connecting. Both tasks check it in
     * onPreExecute, where no connection only shows a toast and skips the progress dialog; the
     * request itself is still attempted.
     */
    protected boolean isConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Uploads the scored result; it runs after answerSheetDialog has filled the totals and reads
     * them and the parallel lists straight from the activity.
     */
    class postAttemptedQuestion extends AsyncTask<String, String, String> {
        /**
         * Initial dialog object so that dismiss in onPostExecute has something to act on even when
         * onPreExecute returned before showing one.
         */
        ProgressDialog progressDialog = new ProgressDialog(MPSCChapterTestActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaces the placeholder with a shown, indeterminate dialog; this is the instance
            // onPostExecute later dismisses.
            progressDialog = ProgressDialog.show(MPSCChapterTestActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("student_id", preferenceHelper.getUserid()));
            nameValuePair.add(new BasicNameValuePair("set_id", set_id));
            // Each list is sent as one string joined with a backtick, so the server receives the
            // items in the same index order as the lists.
            nameValuePair.add(new BasicNameValuePair("ques_arr", TextUtils.join("`", questionArr)));
            nameValuePair.add(new BasicNameValuePair("correct_ans_arr", TextUtils.join("`", correctAnsArr)));
            nameValuePair.add(new BasicNameValuePair("choose_ans_arr", TextUtils.join("`", chooseAnsArr)));
            nameValuePair.add(new BasicNameValuePair("is_correct_ans_arr", TextUtils.join("`", isCorrectAnsArr)));
            nameValuePair.add(new BasicNameValuePair("each_ques_mark_arr", TextUtils.join("`", eachQuesMarkArr)));
            nameValuePair.add(new BasicNameValuePair("attempted_ques", String.valueOf(totalAttempQuestion)));
            nameValuePair.add(new BasicNameValuePair("right_ques", String.valueOf(correctAnswerCount)));
            nameValuePair.add(new BasicNameValuePair("wrong_ques", String.valueOf(wrongAnswerCount)));
            nameValuePair.add(new BasicNameValuePair("negative_marks", negative_marks));
            nameValuePair.add(new BasicNameValuePair("total_duration", duration));
            nameValuePair.add(new BasicNameValuePair("final_marks", String.valueOf(finalObtainedMarks)));
            nameValuePair.add(new BasicNameValuePair("type", "2"));
            nameValuePair.add(new BasicNameValuePair("token", ConstantVariable.getAccess(MPSCChapterTestActivity.this)));

            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://quizserver.example/diac/api_v1/attempted_question_answer.php");
                post.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpResponse = client.execute(post);
                HttpEntity resEntity = httpResponse.getEntity();
                // Returns the raw body; any failure, including no network, yields null, which
                // onPostExecute handles when its JSON parse fails.
                return EntityUtils.toString(resEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A false status shows the server's message; a body that is null or not JSON shows the
         * no-internet message. The answer sheet is shown in every case.
         */
        protected void onPostExecute(String response) {
            try {
                JSONObject json = new JSONObject(response);
                try {
                    if (!Boolean.parseBoolean(json.getString("status")))
                        Toast.makeText(MPSCChapterTestActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MPSCChapterTestActivity.this, getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            }

            if (alertDialogAndroid != null)
                alertDialogAndroid.show();
            progressDialog.dismiss();
        }
    }

    /**
     * Downloads the question set for the stored parent, child, row, subject and chapter ids plus
     * set_id; onCreate starts it once.
     */
    class gettingQuestionAnswer extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(MPSCChapterTestActivity.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            // Same pattern as the upload task: only a shown dialog replaces the placeholder
            // created with the field.
            progressDialog = ProgressDialog.show(MPSCChapterTestActivity.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePair.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePair.add(new BasicNameValuePair("rowid", preferenceHelper.getRowid()));
            nameValuePair.add(new BasicNameValuePair("subjectid", preferenceHelper.getSubjectid()));
            nameValuePair.add(new BasicNameValuePair("chapterid", preferenceHelper.getChapterid()));
            nameValuePair.add(new BasicNameValuePair("setid", set_id));
            nameValuePair.add(new BasicNameValuePair("token", ConstantVariable.getAccess(MPSCChapterTestActivity.this)));

            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://quizserver.example/diac/api_v1/get_mpsc_chapter_question_list.php");
                post.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpResponse = client.execute(post);
                HttpEntity resEntity = httpResponse.getEntity();
                return EntityUtils.toString(resEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds one map per question; the option field is kept as a raw JSON string and parsed
         * only when its page is created.
         */
        protected void onPostExecute(String response) {
            // Created fresh before parsing so the empty check below holds even when the body is
            // null or not JSON.
            getQuestionDataList = new ArrayList<HashMap<String, String>>();
            try {
                JSONObject json = new JSONObject(response);

                try {
                    Boolean status = Boolean.parseBoolean(json.getString("status"));

                    // A parse error partway through the array keeps the questions read so far,
                    // because each map is added as soon as it is complete.
                    if (status) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            HashMap<String, String> resultMap = new HashMap<String, String>();
                            resultMap.put("id", jsonObj.getString("id"));
                            resultMap.put("question", jsonObj.getString("question"));
                            resultMap.put("marks", jsonObj.getString("marks"));
                            resultMap.put("option_arr", jsonObj.getString("option"));
                            getQuestionDataList.add(resultMap);
                        }
                    } else {
                        Toast.makeText(MPSCChapterTestActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // Dismissed before the checks so the dialog also closes on the path that calls finish.
            progressDialog.dismiss();
            // With no questions the activity closes; otherwise the pager starts at the first
            // question and the timer runs from duration in minutes, so "30" gives 1800 seconds
            // shown as 30:00. A bad duration only shows a toast and leaves the test running
            // without a timer.
            if (getQuestionDataList != null && getQuestionDataList.size() > 0) {
                QuestionPaperAdapter = new QuestionPagerAdapter(MPSCChapterTestActivity.this, getQuestionDataList);
                mViewpager.setAdapter(QuestionPaperAdapter);
                mViewpager.setCurrentItem(0);
                try {
                    long secTime = (Long.parseLong(duration) * 60);
                    startCounterTimer(secTime);
                } catch (Exception e) {
                    Toast.makeText(MPSCChapterTestActivity.this, "Invalid Duration", Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Adapter for one question's options. Besides drawing rows it records, as a side effect of
     * getView, the text of the correct option and the text and correctness of the selected one;
     * the Next handler reads these public fields.
     */
    public class OptionSelectionAdapter extends BaseAdapter {
        private Context mcontext;
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;
        /**
         * -1 means nothing is picked yet; the page's item-click listener sets it.
         */
        public int selectedPosition = -1;
        private int m_nlayoutID = 0;
        /**
         * Filled only while rows are drawn; until the selected row is redrawn after
         * notifyDataSetChanged, chooseAnswer stays empty and selectedisCorrect stays false.
         */
        public String correctAnswer = "";
        public String chooseAnswer = "";
        public boolean selectedisCorrect = false;

        public OptionSelectionAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, int nLayoutID) {
            mcontext = context;
            activity = (Activity) mcontext;
            data = arrayList;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.m_nlayoutID = nLayoutID;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;

            // Rows are reused when a convertView is passed in, so the text, tag and colour below
            // are set again for every position.
            if (convertView == null) {
                vi = inflater.inflate(m_nlayoutID, null);
            }

            TextView txtTitle = (TextView) vi.findViewById(R.id.txtTitle);

            HashMap<String, String> FullData = data.get(position);
            txtTitle.setText(FullData.get("option_txt"));
            txtTitle.setTag(FullData.get("id"));

            try {
                // Boolean.parseBoolean accepts only the text true in any case, so any other value
                // marks the option wrong; if several options are correct, the last one drawn wins.
                if (Boolean.parseBoolean(FullData.get("is_correct"))) {
                    correctAnswer = FullData.get("option_txt");
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // Text colour is the only selection cue set here: white for the picked row, dark grey
            // for the rest.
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

            return vi;
        }
    }

    /**
     * Pager over the downloaded questions; each page is built from scratch in instantiateItem with
     * its own option adapter and button handlers.
     */
    public class QuestionPagerAdapter extends PagerAdapter {
        private Context mContext;
        private Activity mActivity;
        private ArrayList<HashMap<String, String>> mDataset;

        public QuestionPagerAdapter(Context context, ArrayList<HashMap<String, String>> objDataSet) {
            mContext = context;
            mActivity = (Activity) mContext;
            mDataset = objDataSet;
        }

        @Override
        public int getCount() {
            return mDataset.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page root, and both this method and destroyItem
            // cast it to RelativeLayout, so the root of activity_mcq_content must be one.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View itemView = inflater.inflate(R.layout.activity_mcq_content, container, false);

            final HashMap<String, String> FullData = mDataset.get(position);

            TextView txtQuesNo = (TextView) itemView.findViewById(R.id.txtQuesNo);
            TextView txtQuestion = (TextView) itemView.findViewById(R.id.txtQuestion);
            NonScrollListView mListview = (NonScrollListView) itemView.findViewById(R.id.mListview);
            final Button btnNext = (Button) itemView.findViewById(R.id.btnNext);
            Button btnSkip = (Button) itemView.findViewById(R.id.btnSkip);

            //Position Default
            btnNext.setEnabled(false);
            // Next stays disabled until an option is clicked, so an answer cannot be recorded
            // without a selection.
            btnNext.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            btnNext.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

            txtQuesNo.setText(String.valueOf(position + 1));
            txtQuestion.setText(FullData.get("question"));

            ArrayList<HashMap<String, String>> getDataList = new ArrayList<HashMap<String, String>>();

            try {
                // Option ids are 1-based positions in the array, not server ids; a malformed
                // option string leaves the list empty or partial.
                JSONArray jsonArray = new JSONArray(FullData.get("option_arr"));

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        HashMap<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put("id", String.valueOf((i + 1)));
                        resultMap.put("option_txt", jsonObj.getString("option_txt"));
                        resultMap.put("is_correct", jsonObj.getString("is_correct"));

                        getDataList.add(resultMap);
                    }
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            // One adapter per page, so the captured answer fields belong to this question alone.
            final OptionSelectionAdapter optionAdapter = new OptionSelectionAdapter(mActivity, getDataList, R.layout.row_board_selection);
            mListview.setAdapter(optionAdapter);

            // Clicking an option stores its position and redraws the list, which makes getView
            // fill chooseAnswer and selectedisCorrect, then enables Next.
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    optionAdapter.selectedPosition = position;
                    optionAdapter.notifyDataSetChanged();
                    btnNext.setEnabled(true);
                    btnNext.setTextColor(Color.parseColor("#FFFFFF"));
                    btnNext.setBackgroundDrawable(getResources().getDrawable(android.R.color.holo_green_dark));
                }
            });
            // Records this page's answer into all five lists at once, keeping them aligned, then
            // moves to the next page or, on the last one, opens the answer sheet and stops the
            // timer.
            btnNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mQuestion = mDataset.get(position).get("question");
                    String correctAnswer = optionAdapter.correctAnswer;
                    String chooseAnswer = optionAdapter.chooseAnswer;
                    boolean isCurrentCorrect = optionAdapter.selectedisCorrect;
                    String eachQuesMark = mDataset.get(position).get("marks");

                    String messageText = "Question: " + mQuestion + "\n Choose Answer: " + chooseAnswer
                            + "\n Correct Answer: " + correctAnswer + "\n isCorrectAns: " + isCurrentCorrect
                            + "\n Mark: " + eachQuesMark;
                    Log.e("message: ", messageText);

                    questionArr.add(mDataset.get(position).get("question"));
                    correctAnsArr.add(optionAdapter.correctAnswer);
                    chooseAnsArr.add(optionAdapter.chooseAnswer);
                    isCorrectAnsArr.add(optionAdapter.selectedisCorrect);
                    eachQuesMarkArr.add(mDataset.get(position).get("marks"));

                    // With 10 questions the positions run 0 to 9; only position 9 takes the
                    // answer-sheet branch.
                    if (position < (getQuestionDataList.size() - 1)) {
                        mViewpager.setCurrentItem(position + 1);
                    } else {
                        answerSheetDialog();
                        stopCounterTimer();
                    }
                }
            });

            // Skip moves on without touching the lists, so a skipped question counts as neither
            // attempted nor wrong in the totals.
            btnSkip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < (getQuestionDataList.size() - 1)) {
                        mViewpager.setCurrentItem(position + 1);
                    } else {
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
     * Rows of the answer sheet, one per answered question, built from the maps made in
     * answerSheetDialog.
     */
    public class AnswerSheetAdapter extends BaseAdapter {
        private Context mcontext;
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;

        public AnswerSheetAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
            mcontext = context;
            activity = (Activity) mcontext;
            data = arrayList;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;

            // The recycled row is refilled in full below, including its colours, so no earlier
            // row's state leaks through.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.row_ques_ans_sheet, null);
            }

            View rowViewline = vi.findViewById(R.id.rowViewline);
            TextView txtQuesNo = (TextView) vi.findViewById(R.id.txtQuesNo);
            TextView txtQuestion = (TextView) vi.findViewById(R.id.txtQuestion);
            TextView txtCorrectAns = (TextView) vi.findViewById(R.id.txtCorrectAns);
            TextView txtChooseAns = (TextView) vi.findViewById(R.id.txtChooseAns);
            TextView txtEarnMarks = (TextView) vi.findViewById(R.id.txtEarnMarks);

            HashMap<String, String> FullData = data.get(position);

            txtQuesNo.setText(String.valueOf(position + 1));
            txtQuestion.setText(FullData.get("question"));
            txtCorrectAns.setText(FullData.get("correct_ans"));
            txtChooseAns.setText(FullData.get("choose_ans"));
            txtEarnMarks.setText(FullData.get("earn_marks"));

            boolean iscorrect = false;
            try {
                iscorrect = Boolean.parseBoolean(FullData.get("is_correct"));
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // The chosen answer and earned marks turn green for a correct answer and red
            // otherwise, including unpenalised wrong answers with a blank mark.
            if (iscorrect) {
                txtChooseAns.setTextColor(Color.GREEN);
                txtEarnMarks.setTextColor(Color.GREEN);
            } else {
                txtChooseAns.setTextColor(Color.RED);
                txtEarnMarks.setTextColor(Color.RED);
            }

            return vi;
        }
    }
}
