/*
 * Wraps one HttpURLConnection, exposing it for reading and closing it through disconnect when the
 * caller is done.
 */
package app.install;

import java.net.HttpURLConnection;

/**
 * One HTTP connection that Downloader reads from.
 */
public class DownloadConnection {

  private final HttpURLConnection connection;

  public DownloadConnection(final HttpURLConnection connection) {
    this.connection = connection;
  }

  public HttpURLConnection getConnection() {
    return connection;
  }

  public void disconnect() {
    connection.disconnect();
  }

}
