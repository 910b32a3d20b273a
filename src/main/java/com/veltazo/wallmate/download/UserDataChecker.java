/*
 * Decides whether the signed-in user's record under users/<uid> is legit and reports RESULT_OK or
 * RESULT_ILLEGITIMATE through a CheckListener. With force false and more than a day since the last
 * check, it reads the record; if no legit value exists, writeUserData classifies the stored
 * orderId, writes the record and reports. Otherwise the check is skipped and RESULT_OK is reported
 * at once on the caller's thread. A read that finds a legit value stamps uCheck and sets
 * AppState.dirty and AppState.failed, and a successful write also stamps uCheck.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.analytics.Analytics;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserDataChecker {
    private CheckListener listener;
    private final Context context;
    private final com.google.firebase.database.DatabaseReference database;

    /**
     * Check outcomes; OnlineShareScanner goes on to load only on RESULT_OK.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_ILLEGITIMATE = 100;


    public UserDataChecker(Context context) {
        this.context = context;
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
    }

    public void setListener(CheckListener listener){
        this.listener = listener;
    }

    /**
     * True when uCheck is more than 86,400,000 ms (one day) from now in either direction; a
     * missing uCheck reads as 0 and so counts as due.
     */
    private boolean isCheckDue(){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        long ut = prefs.getLong("uCheck", 0);
        long now = new Date().getTime();
        Logger.log("last check", Math.abs(now - ut), 1000L * 60 * 60 * 24);
        return (Math.abs(now - ut) > 1000L * 60 * 60 * 24 );
    }

    public void checkUserData(boolean force){
        Logger.log("checkUserData");

        // Because of !force, a forced call never reads the database and reports OK whenever a
        // listener is set. When the check is due but nobody is signed in, no result is reported at
        // all.
        if(isCheckDue() && !force){
            FirebaseUser user = AuthUtils.getCurrentUser();
            if(user != null){
                com.google.firebase.database.DatabaseReference.goOnline();
                database.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        // Both the record and its legit child must exist; a record without legit
                        // goes to writeUserData.
                        if(dataSnapshot.getValue() != null && dataSnapshot.child("legit").getValue() != null){
                            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("uCheck", new Date().getTime());
                            editor.apply();

                            // OnlineShareScanner.isLoadDue reads AppState.failed, and true
                            // shortens its reload window to one hour. In the illegitimate branch
                            // AppState changes only when a listener is set.
                            if(!dataSnapshot.child("legit").getValue(Boolean.class)){
                                if(listener != null) {
                                    listener.onCheckResult(UserDataChecker.RESULT_ILLEGITIMATE);
                                    AppState.dirty = true;
                                    AppState.failed = false;
                                }
                            } else {
                                listener.onCheckResult(UserDataChecker.RESULT_OK);
                                AppState.dirty = false;
                                AppState.failed = true;
                            }
                        } else {//there is no data yet
                            writeUserData();

                        }

                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                        System.out.println("The read failed: " + databaseError.getMessage());
                        // A failed read still reports RESULT_OK and leaves uCheck unchanged, so
                        // the next non-forced call reads again.
                        listener.onCheckResult(UserDataChecker.RESULT_OK);

                    }
                });

            }
        } else if(listener != null){
            listener.onCheckResult(RESULT_OK);
        }
    }

    /**
     * Builds the user record from the first provider display name and the orderId preference,
     * which defaults to "---". Example: "---" neither starts with "GPA" nor with a digit, so legit
     * is true; "12345" gives legit false and RESULT_ILLEGITIMATE.
     */
    private void writeUserData(){
        Logger.log("writeUserData");
        final FirebaseUser user = AuthUtils.getCurrentUser();
        String n = null;
        for (UserInfo u : user.getProviderData()) {
            n = (n == null && u.getDisplayName() != null) ? u.getDisplayName() : n;
        }
        String userName = n;

        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Map<String, Object> postValues = new HashMap();
        postValues.put("name", userName);
        String ref = prefs.getString("orderId", "---");
        int result = 0;
        // order ids starting with a digit are not marked legit
        if(ref.length() > 0){
            if (ref.substring(0,3).equals("GPA")){
                postValues.put("legit", true);
                result = UserDataChecker.RESULT_OK;
            } else {
                if(ref.charAt(0) == '0' || ref.charAt(0) == '1' || ref.charAt(0) == '2' ||
                        ref.charAt(0) == '3' || ref.charAt(0) == '4' || ref.charAt(0) == '5' ||
                        ref.charAt(0) == '6' || ref.charAt(0) == '7' || ref.charAt(0) == '8' ||
                        ref.charAt(0) == '9'
                        ){
                    postValues.put("legit", false);
                    result = UserDataChecker.RESULT_ILLEGITIMATE;
                } else {
                    postValues.put("legit", true);
                    result = UserDataChecker.RESULT_OK;
                }
            }
        } else {
            postValues.put("legit", true);
            result = UserDataChecker.RESULT_OK;

        }
        postValues.put("orderId", ref);

        final int finalResult = result;
        // updateChildren writes only name, legit and orderId into the record and leaves its other
        // children in place.
        database.child("users").child(user.getUid()).updateChildren(postValues, new com.google.firebase.database.DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference ref) {
                if(error != null){
                    FlurryAgent.onError("Error checkUserData", error.getMessage(), "ShareTask");

                    Bundle bundle = new Bundle();
                    bundle.putString("message", error.getMessage());
                    Analytics.logEvent(context, "firebase_error_check_user_data", bundle);

                    System.out.println("UserData could not be saved. " + error.getMessage());
                } else {
                    System.out.println("UserData saved successfully.");
                    SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstLogin", false);
                    editor.putLong("uCheck", new Date().getTime());
                    editor.apply();
                }
                // The database goes offline and finalResult is reported whether or not the write
                // succeeded; only a successful write sets firstLogin to false and stamps uCheck.
                com.google.firebase.database.DatabaseReference.goOffline();
                listener.onCheckResult(finalResult);
            }
        });

    }

    public interface CheckListener {
        void onCheckResult(int checkResult);
    }
}
