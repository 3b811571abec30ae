/*
 * Starts the app by asking the Repository singleton to initialize and waiting for its callback
 * with a success flag. On success it opens MainActivity; on failure it stays on screen and shows
 * the init-failed text.
 */
package de.elnobex.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.elnobex.receiver.network.Repository;
import de.elnobex.receiver.util.Consumer;

/**
 * Launcher: loads the directory through Repository.init, then opens MainActivity. If init fails,
 * it says so instead.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Repository.getInstance().init(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                if (success) {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    // Finishing removes the splash from the back stack, so Back from MainActivity
                    // does not land here again.
                    finish();
                } else {
                    // No layout is set in onCreate, so on failure this bare TextView becomes the
                    // whole content.
                    TextView textView = new TextView(SplashScreenActivity.this);
                    textView.setText(R.string.init_failed);
                    setContentView(textView);
                }
            }
        });
    }
}
