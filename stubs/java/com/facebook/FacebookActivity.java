// Stand-in for the Facebook app's screens (com.facebook.FacebookActivity) that the SDK opens for sign-in,
// sharing and game requests. It shows what is asked, the stand-in user's name (typed in, kept) and two buttons:
// "Continue" answers RESULT_OK with a new token for this device's stand-in user (an id made once and kept) and
// the name, a post id or a request id; "Cancel" answers RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String ACTION = "action", LOGIN = "login", SHARE = "share", GAME_REQUEST = "apprequest";
    public static final int LOGIN_CODE = 64206, SHARE_CODE = 64207, GAME_REQUEST_CODE = 64210;
    public static final long TOKEN_LIFE = 60L * 24 * 3600 * 1000;
    public Button continueButton, cancelButton;
    public EditText nameField;

    public static void start(Activity from, String action, String what, int requestCode) {
        from.startActivityForResult(new Intent(from, FacebookActivity.class).putExtra(ACTION, action)
                .putExtra("what", what), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Facebook " + getIntent().getStringExtra(ACTION) + ": " + getIntent().getStringExtra("what"));
        nameField = new EditText(this);
        nameField.setText(getSharedPreferences("com.facebook.standin", MODE_PRIVATE).getString("name", ""));
        continueButton = new Button(this);
        continueButton.setText("Continue");
        continueButton.setOnClickListener(v -> answer(true));
        cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(v -> answer(false));
        layout.addView(text);
        layout.addView(nameField);
        layout.addView(continueButton);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    private void answer(boolean ok) {
        if (!ok) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("com.facebook.standin", MODE_PRIVATE);
        String user = prefs.getString("user_id", null);
        if (user == null) {
            // Unlike the SDK, where the user id comes from Facebook's servers, the id is made here
            // once on the device: 100000000000000 plus the low 40 bits of a random UUID, so 15
            // digits, then reused from preferences.
            user = String.valueOf(100000000000000L + (UUID.randomUUID().getLeastSignificantBits() & 0xFFFFFFFFFFL));
            prefs.edit().putString("user_id", user).apply();
        }
        prefs.edit().putString("name", nameField.getText().toString()).apply();
        Intent data = new Intent().putExtra("user_id", user).putExtra("name", nameField.getText().toString());
        String action = getIntent().getStringExtra(ACTION);
        if (LOGIN.equals(action)) {
            // The token is a random UUID with a 60-day expiry, not one issued by Facebook.
            data.putExtra("token", UUID.randomUUID().toString()).putExtra("expires", System.currentTimeMillis() + TOKEN_LIFE);
        } else {
            data.putExtra("id", user + "_" + Long.toHexString(UUID.randomUUID().getMostSignificantBits()));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
