/*
 * Wraps one private SharedPreferences file so callers can store and read a user's profile, a
 * wallet balance, parent, child, row, subject and chapter ids, and a selected menu value, all as
 * strings. The constructor opens the file and creates one Editor that every put method reuses;
 * each put stages its keys on that editor and then calls commit, which writes synchronously.
 * Getters read straight from the preferences, falling back to "0" for ids and the wallet and to an
 * empty string for text fields.
 */
package com.rallaren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lint check is suppressed because the editor is obtained once in the constructor and
 * committed later inside each put method.
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceHelper {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "diac_application";

    //user info
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_MOBILE = "user_mobile_number";
    public static final String USER_PICTURE = "user_profile_picture";
    public static final String USER_REFER_CODE = "user_refer_code";
    public static final String USER_WALLET = "user_wallet";

    public static final String PARENT_ID = "parent_id";
    public static final String CHILD_ID = "child_id";
    public static final String ROW_ID = "row_id";
    public static final String SUBJECT_ID = "subject_id";
    public static final String CHAPTER_ID = "chapter_id";

    public static final String SelectedMenu = "selected";

    // Constructor
    public PreferenceHelper(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Because this editor is shared, anything staged on it is written by whichever put method
        // commits next.
        editor = pref.edit();
    }


    /**
     * Writes all six profile fields in one commit; the wallet has its own key and is not touched
     * here.
     */
    public void putUserInfo(String userid,String uname,String uemail,String umobile,String upicture,String urefercode) {
        editor.putString(USER_ID,userid);
        editor.putString(USER_NAME,uname);
        editor.putString(USER_EMAIL,uemail);
        editor.putString(USER_MOBILE,umobile);
        editor.putString(USER_PICTURE,upicture);
        editor.putString(USER_REFER_CODE,urefercode);

        editor.commit();
    }

    public String getUserid() {
        // A missing id reads as "0" rather than an empty string, unlike the text fields.
        return pref.getString(USER_ID,"0");
    }

    public String getUsername() {
        return pref.getString(USER_NAME,"");
    }

    public String getUseremail() {
        return pref.getString(USER_EMAIL,"");
    }

    public String getUsermobile() {
        return pref.getString(USER_MOBILE,"");
    }

    public String getUserpicture() {
        return pref.getString(USER_PICTURE,"");
    }

    public String getUserRefercodee() {
        return pref.getString(USER_REFER_CODE,"");
    }

    public void putWallet(String balance)
    {
        editor.putString(USER_WALLET,balance);
        editor.commit();
    }

    public void putEmail(String email)
    {
        // Uses the same key as putUserInfo, so only the stored email is replaced.
        editor.putString(USER_EMAIL,email);
        editor.commit();
    }

    public String getWallet() {
        return pref.getString(USER_WALLET,"0");
    }

    public void putParentid(String parentId)
    {
        editor.putString(PARENT_ID,parentId);
        editor.commit();
    }

    public String getParentid() {
        return pref.getString(PARENT_ID,"0");
    }

    public void putChildid(String childId)
    {
        editor.putString(CHILD_ID,childId);
        editor.commit();
    }

    public String getChildid() {
        return pref.getString(CHILD_ID,"0");
    }

    public void putRowid(String rowId)
    {
        editor.putString(ROW_ID,rowId);
        editor.commit();
    }

    public String getRowid() {
        return pref.getString(ROW_ID,"0");
    }

    public void putSubjectid(String subjectId)
    {
        editor.putString(SUBJECT_ID,subjectId);
        editor.commit();
    }

    public String getSubjectid() {
        return pref.getString(SUBJECT_ID,"0");
    }

    public void putChapterid(String chapterId)
    {
        editor.putString(CHAPTER_ID,chapterId);
        editor.commit();
    }

    public String getChapterid() {
        return pref.getString(CHAPTER_ID,"0");
    }

    public void putSelectedMenu(String selected)
    {
        editor.putString(SelectedMenu,selected);
        editor.commit();
    }

    public String getSelectedMenu() {
        return pref.getString(SelectedMenu,"");
    }



    public void distorePreferenceHelper()
    {
        // Clearing removes every key in this file, so afterwards each getter returns its default.
        editor.clear();
        editor.commit();
    }
}
