/*
 * Dialog-style screen that asks for a playlist name. A non-empty name is returned to the caller as
 * "EXTRA_ALBUM_TITLE" with RESULT_OK, while Cancel finishes without setting a result.
 */
package com.norrovel.mxtech.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovel.mxtech.R;

public class MakePlaylistActivity extends Activity {
  private TextView promptView;
  private EditText nameField;
  private Button createButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // requestWindowFeature must come before setContentView, or Android throws once content has
    // been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_make_playlist);
  // Applied after the content is set, so the window spans the full width but is only as tall as
  // its content.
  getWindow().setLayout(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);

    promptView = (TextView) findViewById(R.id.prompt);

    nameField = (EditText) findViewById(R.id.playlist);
    // The 200 ms delay lets the field be laid out and focused before the keyboard is requested; an
    // immediate request can be ignored.
    nameField.postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager mgr = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        mgr.showSoftInput(nameField, 0);
      }
    }, 200);

    createButton = (Button) findViewById(R.id.create);
    createButton.setOnClickListener(createListener);
    ((Button) findViewById(R.id.cancel))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });

    // create_playlist is used as a format string, and its single argument is filled with an empty
    // string.
    promptView.setText(String.format(
        getString(R.string.create_playlist), ""));
  }

  private View.OnClickListener createListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String name = nameField.getText().toString();
      // getText().toString() yields an empty string for a blank field, which shows a toast and
      // keeps the screen open; a name of three spaces has length 3 and is accepted as is.
      if (name != null && (name.length() > 0)) {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", name));
        finish();
      } else
        Toast.makeText(MakePlaylistActivity.this, R.string.empty_field,
            Toast.LENGTH_LONG).show();
    }
  };

}
