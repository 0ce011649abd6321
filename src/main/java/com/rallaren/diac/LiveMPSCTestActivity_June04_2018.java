/*
 * Runs a timed multiple-choice test. onCreate reads the set id, name, duration in minutes and
 * negative marks from the launching intent, and an AsyncTask then posts the parent, child and set
 * ids to a question endpoint, turning each returned question into a map in getQuestionDataList. A
 * non-swipeable pager shows one question per page. Choosing an option enables Next, which appends
 * the question, correct answer, chosen answer, correctness and mark to five parallel lists, so
 * index i in every list describes the same answered question. A countdown timer and a sound
 * service run during the test, and answerSheetDialog scores the lists, posts them to a second
 * endpoint and shows a summary whose OK button closes the activity.
 */
package com.rallaren.diac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.services.SoundService;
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

public class LiveMPSCTestActivity_June04_2018 extends AppCompatActivity {
    NonSwipeableViewPager mViewpager;
    TextView txtTimeCounter;
    QuestionPagerAdapter QuestionPaperAdapter;
    /**
     * Parallel per-answer lists filled by the Next button in the order questions are answered;
     * answerSheetDialog and postAttemptedQuestion read them by shared index.
     */
    ArrayList<String> questionArr, correctAnsArr, chooseAnsArr, eachQuesMarkArr;
    ArrayList<Boolean> isCorrectAnsArr;
    /**
     * Questions from the server, one map per question with keys id, question, marks and
     * option_arr; rebuilt by gettingQuestionAnswer.onPostExecute and read by the pager and the
     * Next handler.
     */
    ArrayList<HashMap<String, String>> getQuestionDataList;
    PreferenceHelper preferenceHelper;
    /**
     * Intent extras kept as strings; duration is in minutes and negative_marks is parsed only when
     * scoring, so a missing or non-numeric value is handled where it is used.
     */
    String set_id, set_name, duration, negative_marks;
    /**
     * Summary dialog created by answerSheetDialog; postAttemptedQuestion shows it after the submit
     * finishes, or answerSheetDialog shows it directly when nothing was answered.
     */
    AlertDialog alertDialogAndroid;
    /**
     * Held in a field so onDestroy can cancel the load and dismiss its progress dialog.
     */
    gettingQuestionAnswer loading;

    String questionJsonArr = "[" +
            "{" +
            "\"ques_id\":\"1\"," +
            "\"question\":\"What is the capital Of India\"," +
            "\"option\":[" +
            "{" +
            "\"option_txt\":\"Bihar\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Delhi\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"New Delhi\"," +
            "\"is_correct\":\"true\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Uttar Pradesh\"," +
            "\"is_correct\":\"false\"" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"ques_id\":\"1\"," +
            "\"question\":\"What is the capital Of Uttar Pradesh\"," +
            "\"option\":[" +
            "{" +
            "\"option_txt\":\"Bihar\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Lucknow\"," +
            "\"is_correct\":\"true\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Delhi\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"New Delhi\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Uttar Pradesh\"," +
            "\"is_correct\":\"false\"" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"ques_id\":\"1\"," +
            "\"question\":\"....... capital Of India \"," +
            "\"option\":[" +
            "{" +
            "\"option_txt\":\"Bihar\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Haryana\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"Uttar Pradesh\"," +
            "\"is_correct\":\"false\"" +
            "}," +
            "{" +
            "\"option_txt\":\"None of the above\"," +
            "\"is_correct\":\"true\"" +
            "}" +
            "]" +
            "}," +
            "{" +
            "\"ques_id\":\"1\"," +
            "\"question\":\"Lucknow is the capital Of Uttar Pradesh\"," +
            "\"option\":[" +
            "{" +
            "\"option_txt\":\"True\"," +
            "\"is_correct\":\"true\"" +
            "}," +
            "{" +
            "\"option_txt\":\"False\"," +
            "\"is_correct\":\"false\"" +
            "}" +
            "]" +
            "}" +
            "]";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceHelper = new PreferenceHelper(this);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(preferenceHelper.getSelectedMenu());
        // The toolbar's up arrow does not leave directly; it asks for confirmation, and Yes ends
        // the test the same way the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.app.AlertDialog.Builder(LiveMPSCTestActivity_June04_2018.this, R.style.mAlertDialog)
                        .setIcon(R.drawable.app_icon)
                        .setTitle("Quiet Game")
                        .setMessage("Are you sure you want quiet from Live Test.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The answer sheet is built from whatever has been answered so
                                // far, and stopCounterTimer then sets the cancel flag so the
                                // running countdown stops on its next tick instead of later
                                // raising the time-out dialog.
                                answerSheetDialog();
                                stopCounterTimer();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // If extras are missing, the exception is caught and the set fields stay null; a null
        // duration later makes Long.parseLong throw, which shows "Invalid Duration" and skips the
        // timer.
        try {
            Bundle extras = getIntent().getExtras();
            set_id = extras.getString("set_id");
            set_name = extras.getString("set_name");
            duration = extras.getString("duration");
            negative_marks = extras.getString("negative_marks");

            // The set name replaces the menu title that was just set from preferences.
            appTitle.setText(set_name);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        mViewpager = (NonSwipeableViewPager) findViewById(R.id.mViewpager);
        txtTimeCounter = (TextView) findViewById(R.id.txtTimeCounter);


        // The lists must exist before the pager can be shown, because the Next handler appends to
        // them and answerSheetDialog iterates them.
        questionArr = new ArrayList<>();
        correctAnsArr = new ArrayList<>();
        chooseAnsArr = new ArrayList<>();
        isCorrectAnsArr = new ArrayList<>();
        eachQuesMarkArr = new ArrayList<>();
        loading = new gettingQuestionAnswer();
        loading.execute();
    }

    /**
     * Loads the question list in the background and, on success, fills the pager and starts the
     * timer and sound service; on an empty result the activity finishes.
     */
    class gettingQuestionAnswer extends AsyncTask<String, String, String> {
        /**
         * Created unshown so that onPostExecute and onDestroy always have a dialog to dismiss,
         * even when onPreExecute returns early without showing one.
         */
        ProgressDialog progressDialog = new ProgressDialog(LiveMPSCTestActivity_June04_2018.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a connection only a toast is shown; returning here does not cancel the task,
            // so doInBackground still runs and its failure path closes the activity.
            if (!isConnection()) {
                Toast.makeText(LiveMPSCTestActivity_June04_2018.this.getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaces the field with a shown, indeterminate dialog that onPostExecute dismisses.
            progressDialog = ProgressDialog.show(LiveMPSCTestActivity_June04_2018.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Form-encoded POST body: parent and child ids from preferences plus the chosen set
            // id.
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("parentid", preferenceHelper.getParentid()));
            nameValuePairs.add(new BasicNameValuePair("childid", preferenceHelper.getChildid()));
            nameValuePairs.add(new BasicNameValuePair("setid", set_id));
            String serverURL = "https://api.quizhost.example/diac/api_v1/get_live_question_list.php";
            // Stays null if the request throws, which onPostExecute turns into an empty list and a
            // finished activity.
            String result = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(serverURL);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = client.execute(post);
                HttpEntity entity = httpResponse.getEntity();
                result = EntityUtils.toString(entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Recreated on every result, so a null or unparsable body leaves it empty and the
            // activity finishes below.
            getQuestionDataList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(s);
                try {
                    // The status is read as a string and parsed, so only the text "true" in any
                    // case starts the test; any other value shows the server's message.
                    if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject objData = data.getJSONObject(i);
                            HashMap<String, String> hashMapItem = new HashMap<>();
                            // If any question lacks one of these keys, getString throws, the loop
                            // stops, and only the questions already added are shown.
                            hashMapItem.put("id", objData.getString("id"));
                            hashMapItem.put("question", objData.getString("question"));
                            hashMapItem.put("marks", objData.getString("marks"));
                            // The option array is stored as raw JSON text and parsed again for
                            // each page in instantiateItem.
                            hashMapItem.put("option_arr", objData.getString("option"));
                            getQuestionDataList.add(hashMapItem);
                        }
                    } else {
                        Toast.makeText(LiveMPSCTestActivity_June04_2018.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            // Dismissed before branching, so it closes whether the test starts or the activity
            // finishes.
            progressDialog.dismiss();

            if (getQuestionDataList != null && getQuestionDataList.size() > 0) {
                QuestionPaperAdapter = new QuestionPagerAdapter(LiveMPSCTestActivity_June04_2018.this, getQuestionDataList);
                mViewpager.setAdapter(QuestionPaperAdapter);
                mViewpager.setCurrentItem(0);

                try {
                    // Duration is minutes, converted to seconds: "30" gives 1800. startService
                    // sits in the same try, so a non-numeric duration skips both the timer and the
                    // sound.
                    startCounterTimer(Long.parseLong(duration) * 60);
                    startService(new Intent(LiveMPSCTestActivity_June04_2018.this, SoundService.class));
                } catch (Exception e) {
                    Toast.makeText(LiveMPSCTestActivity_June04_2018.this, "Invalid Duration", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without questions there is nothing to show, so the activity closes.
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back asks for the same confirmation as the toolbar arrow; returning true consumes the
        // key so the activity stays open unless Yes is chosen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new android.app.AlertDialog.Builder(this, R.style.mAlertDialog)
                    .setIcon(R.drawable.app_icon)
                    .setTitle("Quiet Game")
                    .setMessage("Are you sure you want quiet from Live Test.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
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

    /**
     * Stops the sound service, flags the timer to stop, and cancels the question load together
     * with its progress dialog before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        stopService(new Intent(LiveMPSCTestActivity_June04_2018.this, SoundService.class));
        stopCounterTimer();
        loading.cancel(true);
        loading.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Shared stop flag. The CountDownTimer instance is not kept, so stopping works by setting this
     * flag and letting the timer cancel itself on its next tick.
     */
    private boolean isCanceled = false;

    /**
     * Counts down timeInSecond seconds and updates txtTimeCounter each second; when the time runs
     * out it shows a time-out dialog that leads to the answer sheet.
     */
    public void startCounterTimer(final long timeInSecond) {
        // Cleared on start so an earlier stop does not immediately cancel the new countdown.
        isCanceled = false;
        new CountDownTimer(timeInSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isCanceled) {
                    cancel();
                } else {
                    // The hour field appears only when the total is at least 3600 seconds; minutes
                    // and seconds are remainders. With timeInSecond 5400 and 3,725,000 ms left,
                    // hours are 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, giving
                    // "01:02:05"; with 1800 seconds and 65,000 ms left it shows "01:05".
                    String hms = (timeInSecond >= 3600 ? String.format("%02d:", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)) : "")
                            + String.format("%02d:%02d"
                            , TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                            , TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    txtTimeCounter.setText(hms);
                }
            }

            @Override
            public void onFinish() {
                // A test that was already stopped by quitting or by answering the last question
                // must not raise the time-out dialog.
                if (isCanceled)
                    return;
                txtTimeCounter.setText("00:00");
                // Sets the flag and stops the sound service before the dialog opens.
                stopCounterTimer();

                new android.app.AlertDialog.Builder(LiveMPSCTestActivity_June04_2018.this, R.style.mAlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Time Out!!")
                        .setMessage("Oops Time-Out. Try Again Next Time.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // OK opens the answer sheet for the questions answered before time
                                // ran out.
                                answerSheetDialog();
                            }
                        })
                        .show();
            }
        }.start();
    }

    /**
     * Does not cancel the timer itself; the flag is checked in onTick and onFinish. The call is
     * repeated on several end paths, and each call only sets the flag and stops the service again.
     */
    public void stopCounterTimer() {
        isCanceled = true;
        stopService(new Intent(LiveMPSCTestActivity_June04_2018.this, SoundService.class));
    }


    /**
     * Builds one page per question map, with the question text, an option list and a Next button
     * that records the answer and advances or ends the test.
     */
    public class QuestionPagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<HashMap<String, String>> mDataset;
        private Activity mActivity;

        public QuestionPagerAdapter(Context context,
                                    ArrayList<HashMap<String, String>> data) {
            mContext = context;
            mActivity = (Activity) context;
            mDataset = data;
        }

        @Override
        public int getCount() {
            return mDataset.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated root view as the page key, and the cast here
            // and in destroyItem requires that root to be a RelativeLayout.
            return view == ((RelativeLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View itemView = layoutInflater.inflate(R.layout.activity_mcq_content, container, false);

            final HashMap<String, String> questionItem = mDataset.get(position);

            TextView txtQuesNo = (TextView) itemView.findViewById(R.id.txtQuesNo);
            TextView txtQuestion = (TextView) itemView.findViewById(R.id.txtQuestion);
            NonScrollListView mListview = (NonScrollListView) itemView.findViewById(R.id.mListview);
            final Button btnNext = (Button) itemView.findViewById(R.id.btnNext);
            // Next stays disabled and greyed until an option is tapped, so every recorded answer
            // has a selection.
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            btnNext.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

            // Question numbers shown to the user are 1-based page positions.
            txtQuesNo.setText(String.valueOf(position + 1));
            txtQuestion.setText(questionItem.get("question"));

            // Option ids are 1-based positions within this question, not server ids. A parse
            // failure leaves the list with the options read so far, or empty.
            ArrayList<HashMap<String, String>> OptionList = new ArrayList<>();
            try {
                JSONArray optionArr = new JSONArray(questionItem.get("option_arr"));
                if (optionArr.length() > 0) {
                    for (int i = 0; i < optionArr.length(); i++) {
                        JSONObject optionObj = optionArr.getJSONObject(i);
                        HashMap<String, String> hashMapItem = new HashMap<>();
                        hashMapItem.put("id", String.valueOf(i + 1));
                        hashMapItem.put("option_txt", optionObj.getString("option_txt"));
                        hashMapItem.put("is_correct", optionObj.getString("is_correct"));

                        OptionList.add(hashMapItem);
                    }
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }


            // One option adapter per page; it holds the selection state that this page's Next
            // handler reads.
            final OptionSelectionAdapter optionAdapter
                    = new OptionSelectionAdapter(mActivity, OptionList, R.layout.row_board_selection);
            mListview.setAdapter(optionAdapter);

            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Setting selectedPosition and redrawing is what fills chooseAnswer and
                    // selectedisCorrect, because getView records them when it draws the selected
                    // row.
                    optionAdapter.selectedPosition = i;
                    optionAdapter.notifyDataSetChanged();

                    btnNext.setEnabled(true);
                    btnNext.setTextColor(Color.parseColor("#FFFFFF"));
                    btnNext.setBackgroundDrawable(getResources().getDrawable(android.R.color.holo_green_dark));
                }
            });


            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the answer state the option adapter recorded during its last redraw.
                    String ques_val = mDataset.get(position).get("question");
                    String correct_ans_val = optionAdapter.correctAnswer;
                    String choose_ans_val = optionAdapter.chooseAnswer;
                    boolean is_correct_ans_val = optionAdapter.selectedisCorrect;
                    String each_ques_mark_val = mDataset.get(position).get("marks");

                    Log.e("message: ", "Question: " + ques_val + "\n Choose Answer: " + choose_ans_val
                            + "\n Correct Answer: " + correct_ans_val + "\n isCorrectAns: " + is_correct_ans_val
                            + "\n Mark: " + each_ques_mark_val);

                    // All five lists get exactly one entry per click, which keeps them aligned by
                    // index for scoring and submission.
                    questionArr.add(mDataset.get(position).get("question"));
                    correctAnsArr.add(optionAdapter.correctAnswer);
                    chooseAnsArr.add(optionAdapter.chooseAnswer);
                    isCorrectAnsArr.add(optionAdapter.selectedisCorrect);
                    eachQuesMarkArr.add(mDataset.get(position).get("marks"));

                    // With 4 questions, the last page has position 3, so currentItem is 4, which
                    // is not below 4, and the test ends here instead of paging.
                    int currentItem = position + 1;
                    if (currentItem < getQuestionDataList.size()) {
                        mViewpager.setCurrentItem(position + 1);
                    } else {
                        // Finishing the last question ends the test like quitting: show the sheet,
                        // then stop the timer and sound.
                        answerSheetDialog();
                        stopCounterTimer();
                        Toast.makeText(mContext, "No more question", Toast.LENGTH_LONG).show();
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
     * Shows the options of one question and, while drawing rows, records the correct option text
     * and the text and correctness of the selected row.
     */
    public class OptionSelectionAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;
        private Context mcontext;
        private int m_nlayoutID = 0;
        /**
         * -1 means no option is selected, so no row is highlighted and chooseAnswer stays empty.
         */
        public int selectedPosition = -1;
        /**
         * Filled only during getView. If no option is marked "true", correctAnswer stays empty;
         * chooseAnswer stays empty until the selected row has been drawn.
         */
        public String correctAnswer = "", chooseAnswer = "";
        public boolean selectedisCorrect = false;

        public OptionSelectionAdapter(Context a, ArrayList<HashMap<String, String>> d, int m_nlayoutID) {
            mcontext = a;
            activity = (Activity) a;
            data = d;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.m_nlayoutID = m_nlayoutID;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Recycled rows are reused; every field below is reset, so a reused row shows no stale
            // text or colour.
            if (convertView == null)
                vi = inflater.inflate(m_nlayoutID, null);

            TextView txtTitle = (TextView) vi.findViewById(R.id.txtTitle);

            HashMap<String, String> item = data.get(position);
            txtTitle.setText(item.get("option_txt"));
            txtTitle.setTag(item.get("id"));
            try {
                // Each drawn row marked correct overwrites correctAnswer, so with several true
                // options the last one drawn wins.
                Boolean isCorrect = Boolean.parseBoolean(item.get("is_correct"));
                if (isCorrect) {
                    correctAnswer = item.get("option_txt");
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }

            // Only the selected row updates the answer state, so a tap followed by a redraw is
            // needed before Next reads it.
            if (selectedPosition == position) {
                try {
                    selectedisCorrect = Boolean.parseBoolean(data.get(position).get("is_correct"));
                    chooseAnswer = data.get(position).get("option_txt");
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

                // Selected text is white and the others dark grey, which is the only visual mark
                // of the selection.
                txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                txtTitle.setTextColor(Color.parseColor("#FF424242"));
            }
            return vi;
        }
    }


    /**
     * Scores the answered questions from the parallel lists, fills the summary dialog, and either
     * submits the results, which then shows the dialog, or shows it at once when nothing was
     * answered.
     */
    private void answerSheetDialog() {
        View alertView = LayoutInflater.from(LiveMPSCTestActivity_June04_2018.this).inflate(R.layout.dialog_answer_set, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(LiveMPSCTestActivity_June04_2018.this, R.style.mAlertDialog95);
        builder.setView(alertView);
        builder.setCancelable(false);

        Button btnok = (Button) alertView.findViewById(R.id.btnOK);
        TextView txtExamName = (TextView) alertView.findViewById(R.id.txtExamName);
        TextView txtTotalQues = (TextView) alertView.findViewById(R.id.txtAttemptedQues);
        TextView txtCorrectQues = (TextView) alertView.findViewById(R.id.txtRightQues);
        TextView txtWrongQues = (TextView) alertView.findViewById(R.id.txtWrongQues);
        TextView txtFinalMarks = (TextView) alertView.findViewById(R.id.txtFinalMarks);
        ListView mQuesListview = (ListView) alertView.findViewById(R.id.mQuesListview);
        LinearLayout layEmpty = (LinearLayout) alertView.findViewById(R.id.layEmpty);
        layEmpty.setVisibility(View.GONE);

        ArrayList<HashMap<String, String>> QuesList = new ArrayList<>();
        // Counters are reset so each call recomputes totals from the lists instead of adding to
        // earlier results.
        correctAnswerCount = wrongAnswerCount = 0;
        finalObtainedMarks = 0;
        // Only answered questions are scored; questions never reached add nothing and are not
        // counted as wrong.
        for (int i = 0; i < questionArr.size(); i++) {
            HashMap<String, String> qas = new HashMap<>();

            qas.put("question", questionArr.get(i));
            qas.put("correct_ans", correctAnsArr.get(i));
            qas.put("choose_ans", chooseAnsArr.get(i));
            qas.put("is_correct", String.valueOf(isCorrectAnsArr.get(i)));

            double marks = 0, negMarks = 0;
            try {
                // A mark that cannot be parsed counts as 0 for the total, though its text is still
                // shown.
                marks = Double.parseDouble(eachQuesMarkArr.get(i));
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            try {
                // A missing or non-numeric negative mark counts as 0, which turns off the penalty
                // below.
                negMarks = Double.parseDouble(negative_marks);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            // With marks "2", negative_marks "0.5" and answers right, wrong, right, the total is 2
            // - 0.5 + 2 = 3.5 and the rows show "+2", "-0.5" and "+2".
            if (isCorrectAnsArr.get(i)) {
                qas.put("earn_marks", "+" + eachQuesMarkArr.get(i));
                finalObtainedMarks = finalObtainedMarks + marks;
                correctAnswerCount = correctAnswerCount + 1;
            } else {
                // Without negative marking, a wrong answer shows blank marks and subtracts
                // nothing, but still counts as wrong.
                if (negMarks > 0) {
                    qas.put("earn_marks", "-" + negative_marks);
                    finalObtainedMarks = finalObtainedMarks - negMarks;
                    wrongAnswerCount = wrongAnswerCount + 1;
                } else {
                    qas.put("earn_marks", "");
                    wrongAnswerCount = wrongAnswerCount + 1;
                }
            }

            QuesList.add(qas);
        }

        txtExamName.setText(set_name);
        // Attempted means answered through Next, so it equals the length of the parallel lists.
        totalAttempQuestion = questionArr.size();
        txtTotalQues.setText(String.valueOf(totalAttempQuestion));
        txtCorrectQues.setText(String.valueOf(correctAnswerCount));
        txtWrongQues.setText(String.valueOf(wrongAnswerCount));
        // Shown as a double, for example "3.5" or "4.0".
        txtFinalMarks.setText(String.valueOf(finalObtainedMarks));

        // Created before branching so postAttemptedQuestion can show it once the submit completes.
        alertDialogAndroid = builder.create();

        if (QuesList.size() > 0) {
            AnswerSheetAdapter ansSheetAdapter
                    = new AnswerSheetAdapter(LiveMPSCTestActivity_June04_2018.this, QuesList);
            mQuesListview.setAdapter(ansSheetAdapter);
            // The results are submitted only when at least one question was answered.
            new postAttemptedQuestion().execute();
        } else {
            layEmpty.setVisibility(View.VISIBLE);
            // nothing to submit, so show the empty answer sheet directly
            alertDialogAndroid.show();
        }

        // The OK handler closes the activity; the dialog is not cancelable, so this is its only
        // exit.
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Results of the last answerSheetDialog call, read by postAttemptedQuestion when it builds the
     * submit body.
     */
    int totalAttempQuestion = 0;
    int correctAnswerCount = 0;
    int wrongAnswerCount = 0;
    double finalObtainedMarks = 0;

    /**
     * Posts the answered questions and the computed totals, then shows the summary dialog whether
     * or not the post succeeded.
     */
    class postAttemptedQuestion extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(LiveMPSCTestActivity_June04_2018.this, R.style.mAlertDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isConnection()) {
                Toast.makeText(LiveMPSCTestActivity_June04_2018.this.getApplicationContext(), getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog = ProgressDialog.show(LiveMPSCTestActivity_June04_2018.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Each list is joined with a backtick, so the server receives values such as
            // "true`false`true" in the same order as the other lists.
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("student_id", preferenceHelper.getUserid()));
            nameValuePairs.add(new BasicNameValuePair("set_id", set_id));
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
            String serverURL = "https://api.quizhost.example/diac/api_v1/attempted_question_answer.php";
            String result = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(serverURL);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = client.execute(post);
                HttpEntity entity = httpResponse.getEntity();
                result = EntityUtils.toString(entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or unparsable response shows the no-internet message; a status other than
            // "true" shows the server's message.
            try {
                JSONObject jsonObject = new JSONObject(s);
                try {
                    if (!Boolean.parseBoolean(jsonObject.getString("status")))
                        Toast.makeText(LiveMPSCTestActivity_June04_2018.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(LiveMPSCTestActivity_June04_2018.this, getString(R.string.dialog_no_inter_message), Toast.LENGTH_SHORT).show();
            }

            // The summary appears after the submit in every outcome, so the user can always reach
            // OK and leave.
            if (alertDialogAndroid != null)
                alertDialogAndroid.show();

            progressDialog.dismiss();
        }
    }

    /**
     * Lists each scored answer with the question, the correct and chosen answers and the marks,
     * coloured by correctness.
     */
    public class AnswerSheetAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;
        private Context mcontext;

        public AnswerSheetAdapter(Context a, ArrayList<HashMap<String, String>> d) {
            mcontext = a;
            activity = (Activity) a;
            data = d;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.row_ques_ans_sheet, null);

            View rowViewline = vi.findViewById(R.id.rowViewline);
            TextView txtquesno = (TextView) vi.findViewById(R.id.txtQuesNo);
            TextView txtquestion = (TextView) vi.findViewById(R.id.txtQuestion);
            TextView txtcorrectans = (TextView) vi.findViewById(R.id.txtCorrectAns);
            TextView txtchooseans = (TextView) vi.findViewById(R.id.txtChooseAns);
            TextView txtearnmarks = (TextView) vi.findViewById(R.id.txtEarnMarks);

            HashMap<String, String> item = data.get(position);


            // Row numbers are 1-based positions in the answered order.
            txtquesno.setText(String.valueOf(position + 1));
            txtquestion.setText(item.get("question"));
            txtcorrectans.setText(item.get("correct_ans"));
            txtchooseans.setText(item.get("choose_ans"));
            txtearnmarks.setText(item.get("earn_marks"));

            // Defaults to wrong if the stored flag cannot be read, which colours the row red.
            boolean isCorrect = false;
            try {
                isCorrect = Boolean.parseBoolean(item.get("is_correct"));
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
            // Green for a correct choice, red otherwise; both colours are set every time so
            // recycled rows do not keep the old colour.
            if (isCorrect) {
                txtchooseans.setTextColor(Color.GREEN);
                txtearnmarks.setTextColor(Color.GREEN);
            } else {
                txtchooseans.setTextColor(Color.RED);
                txtearnmarks.setTextColor(Color.RED);
            }

            return vi;
        }
    }


    /**
     * Returns true when an active network is connected or connecting; both tasks call it in
     * onPreExecute to decide whether to show a progress dialog or a toast.
     */
    protected boolean isConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
