package app.core;

import android.content.Intent;

/**
 * Hands a result back to whoever started the app.
 */
public interface ResultSender {

  void sendResult(int requestCode, int resultCode, Intent data);

}
