/*
 * Holds the server endpoint URLs and a few shared helpers. The helpers check the format of e-mail
 * addresses and ten-digit mobile numbers, and look up a device identifier, first asking for the
 * phone-state permission when it is missing. All members are static, so the class is used without
 * an instance.
 */
package com.rallaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstantVariable {
    /**
     * Every endpoint below except the two hash-generation URLs is built by appending a script name
     * to this base, so the base must end with a slash.
     */
    public static final String HOST = "https://edu-host.example/diac/api_v1/";

    public static final String Signup_Url = HOST + "signup.php";
    public static final String Login_url = HOST + "login.php";
    public static final String UPDATE_PROFILE_Url = HOST + "update_profile.php";
    public static final String GET_PROFILE_Url = HOST + "get_profile.php";
    public static final String MPSC_OTHER_Url = HOST + "get_mpsc_other.php";
    public static final String MPSC_PREPARE_QUESSET_AFFAIR_Url = HOST + "get_prepare_quesset_affair.php";
    public static final String MPSC_PARENT_Url = HOST + "get_mpsc_parent.php";
    public static final String MPSC_CHILD_Url = HOST + "get_mpsc_child.php";
    public static final String MPSC_ROW_Url = HOST + "get_mpsc_row.php";
    public static final String Package_list_url = HOST + "get_package_list.php";
    public static final String Booking_url = HOST + "booking.php";
    public static final String checkdevice_url = HOST + "check_device.php";

    public static final String Buy_Package_History_url = HOST + "my_buy_package_history.php";
    public static final String GET_ARTICLE_url = HOST + "get_article.php";
    public static final String Livetest_Parent_url = HOST + "get_live_test_parent.php";
    public static final String Livetest_Child_url = HOST + "get_live_test_child.php";
    public static final String Live_Questionset_url = HOST + "get_live_question_set.php";
    public static final String Live_QuestionList_url = HOST + "get_live_question_list.php";
    public static final String Live_Attempted_url = HOST + "attempted_question_answer.php";

    public static final String MPSC_Chapter_QuestionList_url = HOST + "get_mpsc_chapter_question_list.php";
    public static final String MPSC_Chapter_Questionset_url = HOST + "get_mpsc_chapter_question_set.php";
    public static final String MPSC_LECTURE_SUBJECT_Url = HOST + "get_mpsc_lecture_subject.php";
    public static final String MPSC_LECTURE_CHAPTER_Url = HOST + "get_mpsc_lecsub_chapter.php";

    public static final String GET_DEMO_LECTURE_url = HOST + "get_demo_lecture.php";
    public static final String GET_MPSC_Guidance_url = HOST + "get_mpsc_guidance.php";
    public static final String GET_MPSC_UPDATE_url = HOST + "get_mpsc_updates.php";
    public static final String GET_MPSC_withDiac_url = HOST + "get_mpsc_with_diac.php";
    public static final String GET_MPSC_DiacUpdates_url = HOST + "get_mpsc_diac_updates.php";
    public static final String MPSC_INTERVIEW_Url = HOST + "get_mpsc_interview.php";
    public static final String MPSC_SYLLABUS_FEE_Url = HOST + "get_mpsc_syllabus_fee.php";
    public static final String MPSC_CHAPTER_NOTES_Url = HOST + "get_mpsc_chapter_notes.php";
    public static final String MPSC_CHAPTER_VIDEO_Url = HOST + "get_mpsc_chapter_videos.php";
    public static final String Offer_url = HOST + "get_offer.php";
    public static final String UPDATE_REFER_CODE = HOST + "add_refer.php";

    public static final String RECHARGE_WALLET_url = HOST + "wallet_recharge.php";
    public static final String GET_WALLET_INFO_url = HOST + "get_wallet_info.php";

    public static final String Support_url = HOST + "support.php";
    public static final String GetNotification_url = HOST + "get_notification.php";
    public static final String CHANGE_PASSWORD_Url = HOST + "change_password.php";
    public static final String Coupon_verify_url = HOST + "coupon_code_verify.php";

    /**
     * These two are complete URLs that do not use HOST; one serves sandbox hash generation and the
     * other live hash generation.
     */
    public static final String HASHGENERATE_SANDBOX_URL = "https://payu.herokuapp.com/get_hash";
    public static final String HASHGENERATE_LIVE_URL = "http://edu-host.example/diac/payu/getHashCode.php";

    public static final String OTP_verify_url = HOST + "otp_verify.php";
    public static final String CheckAccount_API = HOST + "account_isactive.php";
    public static final String EmailUpdate_API = HOST + "update_email.php";
    public static final String ForgetPassword_API = HOST + "forget_password.php";
    public static final String Resend_otp_url = HOST + "resend_otp.php";

    /**
     * Returns false for null or empty input, so the matcher is never handed null.
     */
    public static boolean eMailValidation(String emailstring) {
        if (emailstring == null|| emailstring.length()== 0) {
            return false;
        }else {
            Pattern emailPattern = Pattern
                    .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher emailMatcher = emailPattern.matcher(emailstring);
            return emailMatcher.matches();
        }
    }

    /**
     * Same null and empty guard as eMailValidation.
     */
    public static boolean mobNumberValidation(String mobileNumberString) {
        if (mobileNumberString == null|| mobileNumberString.length()== 0) {
            return false;
        }else {
            // matches() needs the whole string to be exactly ten digits: "0123456789" passes,
            // while a leading "+91" or any space makes it fail.
            Pattern mobileNumberPattern = Pattern.compile("[0-9]{10}");
            Matcher mobileNumberMatcher = mobileNumberPattern.matcher(mobileNumberString);
            return mobileNumberMatcher.matches();
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. When
     * READ_PHONE_STATE is not granted, the method only shows the permission request (request code
     * 1) and returns null, so the caller must call it again after the user grants it.
     */
    public static String getAccess(Context context){
        String android_id = null;
        Activity cont = (Activity) context;
        if (ContextCompat.checkSelfPermission(cont, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(cont, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (telephonyManager != null)
                    android_id = telephonyManager.getDeviceId();
                if (android_id == null || android_id.length() == 0)
                    android_id = Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // If getDeviceId throws, the fallback is skipped and null is returned.
                e.printStackTrace();
            }
        }
        return android_id;
    }
}
