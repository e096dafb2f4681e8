/*
 * Shows the pattern lock screen and checks each finished drawing against the pattern string saved
 * in the app-name preferences. PasswordManager is locked as soon as the screen is created. Only
 * two things unlock it again: a matching pattern, which also closes the screen, or the reset
 * button. Reset clears WebView cookies and web storage, puts both password preferences back to
 * their "no password" values and unlocks. It then brings MainActivity forward with a reload extra.
 */
package com.brarevex.activities.password;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.manager.PasswordManager;

import java.util.List;

public class InputPasswordActivity extends AppCompatActivity {

    private String              mPassword;
    private PatternLockView     mPatternLockView;
    private SharedPreferences   mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimessenger_activity_input_password);

        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // "0" is read when nothing is stored, and it is the same value the reset button writes
        // back.
        mPassword = mSharedPreferences.getString(getString(R.string.MULTIMESSENGER_shpref_password_value), "0");
        mPatternLockView = findViewById(R.id.pattern_lock_view);

        // Locking happens before any attempt, so leaving through a correct pattern or reset is
        // what lifts it.
        PasswordManager.Companion.getInstance().lock();

        PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {
                Log.d(getClass().getName(), "Pattern drawing started");
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                Log.d(getClass().getName(), "Pattern progress");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                Log.d(getClass().getName(), "Pattern complete");

                // The drawing is turned into the same string form CreatePasswordActivity saved and
                // compared for exact equality.
                if(mPassword.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))){
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    PasswordManager.Companion.getInstance().unlock();
                    finish();
                }else{
                    // A wrong pattern only switches the view to WRONG mode; there is no attempt
                    // limit and the screen stays open.
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onCleared() {
                Log.d(getClass().getName(), "Pattern has been cleared");
            }
        };

        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Passing null means no callback waits for removal;
                                             // flush then pushes the cookie store to disk.
                                             CookieManager.getInstance().removeAllCookies(null);
                                             CookieManager.getInstance().flush();
                                             // deleteAllData clears web storage for every origin
                                             // the WebView has used.
                                             WebStorage.getInstance().deleteAllData();

                                             SharedPreferences.Editor editor = mSharedPreferences.edit();

                                             // Both keys go back to their defaults: value "0" and
                                             // flag false, so the app treats the password as
                                             // unset.
                                             editor.putString(getString(R.string.MULTIMESSENGER_shpref_password_value) , "0");
                                             editor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_password), false);


                                             editor.apply();

                                             // The unlock comes before MainActivity starts, so
                                             // MainActivity does not show the lock screen again.
                                             PasswordManager.Companion.getInstance().unlock();

                                             Intent refresh = new Intent(InputPasswordActivity.this.getBaseContext(), MainActivity.class);
                                             // The reload extra tells MainActivity to rebuild its
                                             // content after cookies and storage were wiped.
                                             refresh.putExtra("reload", true);
                                             // With SINGLE_TOP, a MainActivity already at the top
                                             // receives this intent through onNewIntent instead of
                                             // a new copy being created.
                                             refresh.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                             startActivity(refresh);
                                             finish();
                                         }
                                     }
        );
        // The listener is attached last, after the reset button is wired.
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    }
}
