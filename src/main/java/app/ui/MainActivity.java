/*
 * Sets App's activity, storage path and result sender on create, then downloads the launch
 * intent's URI, if there is one, with Downloader. sendResult passes resultCode back, with
 * requestCode as the activity_result_code extra.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.IOException;

import app.core.App;
import app.core.ResultSender;
import app.install.Downloader;

/**
 * The start: sets App going and, when launched with a URL as its data, downloads it.
 */
public class MainActivity extends Activity implements ResultSender {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.currentActivity = this;
    App.storagePath = Environment.getExternalStorageDirectory().getPath();
    App.resultSender = this;
    final Uri uri = getIntent().getData();
    if (uri != null) {
      // The download runs off the main thread, where Android forbids network calls; the dialog is
      // hidden whether the download succeeds or throws an IOException.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            new Downloader(uri.toString()).download();
          } catch (final IOException e) {
            e.printStackTrace();
          }
          ProgressView.hide();
        }
      }).start();
    }
  }

  @Override
  public void sendResult(final int requestCode, final int resultCode, final Intent data) {
    setResult(resultCode, data.putExtra("activity_result_code", requestCode));
  }

}
