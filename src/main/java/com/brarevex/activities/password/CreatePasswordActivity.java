/*
 * Creates an unlock pattern in two passes: the first finished drawing is kept as a string and the
 * prompt asks for a repeat. A matching second drawing is saved to the app-name preferences
 * together with a "password set" flag. It also marks PasswordManager as having a password, unlocks
 * it and closes the screen. A drawing that does not match throws both away, so the user starts
 * over from the first pass.
 */
package com.brarevex.activities.password;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.brarevex.R;
import com.brarevex.manager.PasswordManager;

import java.util.List;

public class CreatePasswordActivity extends AppCompatActivity {

    /**
     * An empty string means the first drawing has not been taken yet; onComplete uses isEmpty to
     * tell the passes apart.
     */
    private String              mFirstPasswordSet = "";
    private PatternLockView     mPatternLockView;
    private SharedPreferences   mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimessenger_activity_create_password);

        mPatternLockView = findViewById(R.id.pattern_lock_view);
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

                if(mFirstPasswordSet.isEmpty()){
                    // Patterns are compared through PatternLockUtils.patternToString, so the same
                    // dots in the same order give equal strings.
                    mFirstPasswordSet = PatternLockUtils.patternToString(mPatternLockView, pattern);
                    TextView createPassword = findViewById(R.id.txtCreatePassword);
                    createPassword.setText(getString(R.string.MULTIMESSENGER_create_password_title_repeat));
                    // Clearing the grid gives the repeat a blank board.
                    mPatternLockView.clearPattern();
                }else{
                    if(mFirstPasswordSet.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))){

                        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);

                        // This is the same preferences file and value key that
                        // InputPasswordActivity reads the stored pattern from.
                        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();

                        editor.putString(getString(R.string.MULTIMESSENGER_shpref_password_value) , PatternLockUtils.patternToString(mPatternLockView, pattern));
                        editor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_password), true);
                        // The in-memory flag changes at once, while apply() writes the preferences
                        // to disk in the background.
                        PasswordManager.Companion.getInstance().isPasswordSet().setValue(true);


                        editor.apply();


                        // Unlocking before finish keeps the lock from showing again right after
                        // the user has just set the pattern.
                        PasswordManager.Companion.getInstance().unlock();
                        finish();
                    }else{
                        // Resetting to empty makes the next drawing the new first pass, and the
                        // prompt text switches to the mismatch message.
                        mFirstPasswordSet = "";
                        TextView createPassword = findViewById(R.id.txtCreatePassword);
                        createPassword.setText(getString(R.string.MULTIMESSENGER_create_password_title_wrong));
                        mPatternLockView.clearPattern();
                    }
                }
            }

            @Override
            public void onCleared() {
                Log.d(getClass().getName(), "Pattern has been cleared");
            }
        };
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    }
}
