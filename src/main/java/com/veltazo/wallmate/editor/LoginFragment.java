package com.veltazo.wallmate.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.BrowserActivity;
import com.veltazo.wallmate.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.database.DatabaseReference;

/**
 * Runs Google sign-in and turns the resulting account into a Firebase sign-in. The host getActivity() must
 * be a BrowserActivity, because the progress and auth-state calls cast to it.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignInActivity";

    private SignInButton signInButton;
    private GoogleApiClient apiClient;

    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("LoginFragment onCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        auth = FirebaseAuth.getInstance();

        // This listener only logs. It is added in onViewCreated and removed in onStop and again in
        // onDestroy.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        Logger.log(getString(R.string.default_web_client_id));
        // Built once per fragment: the activity auto-manages one client per id, and a new view
        // must not register a second one.
        if (apiClient == null)
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        
        signInButton = (SignInButton) getView().findViewById(R.id.login_with_google);
        signInButton.setSize(SignInButton.SIZE_STANDARD);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        
        Logger.log("LoginFragment onViewCreated");
        // Each call of onViewCreated adds the listener once, matched by the removal in onStop.
        auth.addAuthStateListener(authListener);

        // Both branches end in handleSignInResult, so a cached result and a delayed one are
        // handled the same way. The dialog shown while waiting is hidden before the result is
        // handled.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise wait for the sign-in result asynchronously.
            showProgressDialog();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        detachAuthListener();
    }
    
    public void detachAuthListener(){
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult", resultCode, requestCode);
        // 9001 must match the request code passed in signIn().
        if (requestCode == 9001) {
            // User clicked the sign in button
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Logger.log("result", result);
            handleSignInResult(result);
            // handleSignInResult does nothing for an unsuccessful result, so a resultCode of 0
            // re-enables the button here instead.
            if(resultCode == 0){
                signInButton.setEnabled(true);
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Logger.log("handleSignInResult:" + result.isSuccess());
        // An unsuccessful result is ignored: no dialog is shown and there is no UI update.
        if (result.isSuccess()) {
            // User successfully signed in
            GoogleSignInAccount acct = result.getSignInAccount();
            // The sign-in completion callback closes this dialog on both success and failure.
            showProgressDialog();
            firebaseAuthWithGoogle(acct);

        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Logger.log(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // Only acct.getIdToken() goes into the credential; the second argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        Logger.log(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            Logger.log(TAG, "signInWithCredential", task.getException());
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                            updateUI(false);
                            signInButton.setEnabled(true);

                        } else {
                            Logger.log(TAG, "signInWithCredential");
                            String email = null;
                            // The email comes from the Google account, and only when auth.getCurrentUser() is
                            // non-null once sign-in has completed.
                            if (auth.getCurrentUser() != null) {
                                email = acct.getEmail();
                            }


                            // The toast is skipped when there is no email or when getContext() is null.
                            if (email != null && getContext() != null) {
                                Toast.makeText(getContext(), "Logged in as " + email, Toast.LENGTH_LONG).show();
                            }
                            updateUI(true);
                            // Both outcomes re-enable the button, undoing the disable in signIn().
                            signInButton.setEnabled(true);

                        }
                        hideProgressDialog();
                    }
                });
    }

    private void signIn() {
        Logger.log("signIn");
        // The button stays disabled until a result arrives, so repeated taps cannot start a second
        // sign-in.
        signInButton.setEnabled(false);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // onActivityResult checks this request code, 9001.
        startActivityForResult(signInIntent, 9001);
    }

    public void signOut() {
        Logger.log(TAG, "signOut");
        signInButton.setEnabled(true);
        // If auth.getCurrentUser() is null, or onDestroy has already cleared auth, only the button is re-enabled.
        if (auth != null && auth.getCurrentUser() != null) {
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Logger.log(TAG, "onResult", status);
                    // Firebase signs out only after the Google sign-out result arrives; the host
                    // is then told the user is not authenticated.
                    FirebaseAuth.getInstance().signOut();
                    updateUI(false);
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }


    private void showProgressDialog() {
        // Requires getActivity() to be a BrowserActivity; any other host fails the cast.
        Logger.log(TAG, "showProgressDialog");
        ((BrowserActivity)getActivity()).showProgressDialog("", "Loading...");
    }

    private void hideProgressDialog() {
        Logger.log(TAG, "hideProgressDialog");
        if (getActivity() != null)
            ((BrowserActivity)getActivity()).dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        Logger.log("========== LoginFragment onDestroy");
        super.onDestroy();
        hideProgressDialog();

        DatabaseReference.goOffline();

        // Clearing auth makes signOut() do nothing from here on.
        if (auth != null) {
            auth.removeAuthStateListener(authListener);

            auth = null;

        }
    }

    private void updateUI(boolean signedIn) {
        Logger.log(TAG, "updateUI");
        // When getActivity() is null, neither host callback runs.
        if (signedIn) {
            if(getActivity() != null)
                ((BrowserActivity)getActivity()).onUserAuthenticated();
        } else {
            if(getActivity() != null)
                ((BrowserActivity)getActivity()).onUserNotAuthenticated();
        }
    }

}
