/*
 * Downloads one URL, either to a file under the storage path or into a byte array, making up to 30
 * attempts and resuming partial data when the server's Last-Modified header is unchanged. Each
 * attempt first probes the URL to read the content length and Last-Modified. It then opens a
 * second connection, with an offset when resuming, and streams 8 KiB chunks while reporting
 * progress in KiB. The state field drives both retry loops and the read loop. Preferences keyed by
 * the URL keep the Last-Modified value between runs and the size of the last complete array
 * download.
 */
package app.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.aaaaacci.installer.R;
import app.core.App;
import app.ui.ProgressView;

public class Downloader {

  private int state;
  private String url;
  private int    timeout;
  private boolean fromStart = true;
  private File targetFile;
  private int contentLength = 0;
  private String[] stateNames;
  private String serverLastModified;
  private String lastModified = "";
  private int resumeOffset = 0;

  /**
   * Loads the Last-Modified value stored by an earlier fresh start for this URL, or "" if there is
   * none. The state starts as STATE_ERROR, so a download loop starts at its first attempt.
   */
  public Downloader(final String url) {
    this.url = url;
    this.serverLastModified = App.getPreferences().getString("download_resume_lastModified_" + url, "");
    App.log("Server lastModified:" + this.serverLastModified);
    timeout = 9 * 1000;
    state = STATE_ERROR;
    stateNames = new String [] {"Downloading", "Complete", "Pause", "Error"};
  }

  /**
   * Probes the URL and sets targetFile, contentLength and fromStart for the attempt that follows,
   * then closes the probe. A missing connection becomes an IOException, which the retry loop in
   * download treats as a failed attempt.
   */
  private void prepare(final File f) throws IOException {
    //если существует старый файл и его размер не равен длинне и время последней модификации одинаковое
    //можно не перекачивать файл сначала
    ProgressView.setMessage(UiUtils.getString(R.string.download_progress_dialog_message_prepare_downloading));
    final DownloadConnection dc = UiUtils.openConnection(url);
    if (dc != null) {
      lastModified = dc.getConnection().getHeaderField("Last-Modified");

      contentLength = dc.getConnection().getContentLength();
      targetFile = f;
      App.log("10");
      // Resume only when a partial file exists, is shorter than the server length and the
      // Last-Modified header is given and matches the stored one. Otherwise start over.
      fromStart = !(targetFile.exists() && targetFile.length() < contentLength && lastModified != null && lastModified.equalsIgnoreCase(serverLastModified));
      dc.disconnect();
    } else {
      throw new IOException("Prepare download is fail!");
    }
  }

  /**
   * Array variant of prepare. It rejects a negative content length; for example, -1 throws here,
   * so the attempt fails. With inTemp, a missing connection sets STATE_FILENOTFOUND, which also
   * ends the retry loop in downloadToArray.
   */
  private void prepareArray(int offset, byte[] arr, boolean inTemp) throws IOException {
    //если существует старый файл и его размер не равен длинне и время последней модификации одинаковое
    //можно не перекачивать файл сначала
    App.log("Prepare download fro array");
    ProgressView.setMessage(UiUtils.getString(R.string.download_progress_dialog_message_prepare_downloading));
    final DownloadConnection dc = UiUtils.openConnection(url);
    if (dc != null) {
      lastModified = dc.getConnection().getHeaderField("Last-Modified");

      contentLength = dc.getConnection().getContentLength();
      if (contentLength < 0) {
        dc.disconnect();
        throw new IOException("Invalid content length: " + contentLength);
      }
      if (arr == null) {
        arr = new byte[contentLength];
      }
      App.log("10");
      // Resume from offset only while it is below the server length and Last-Modified is still
      // given and matches.
      fromStart = !(offset < contentLength && lastModified != null && lastModified.equalsIgnoreCase(serverLastModified));
      dc.disconnect();
    } else {
      if (inTemp) {
        setState(STATE_FILENOTFOUND);
        App.log("File not found on server");

      }
      throw new IOException("Prepare download is fail!");
    }
  }

  public void download() throws IOException {
    // The URL string is used as a path below storagePath/Download; for example, "a/b.apk" becomes
    // storagePath/Download/a/b.apk.
    final File f = new File(App.storagePath + "/Download/" + url);
    DownloadConnection dc = null;
    int count;
    int attempt = 0;
    // This returns normally after 30 attempts even if the file is not complete, so callers need
    // getState to tell whether it succeeded.
    while (attempt < 30 && getState() != STATE_COMPLETE) {
      attempt++;
      // The first five attempts run back to back; from the sixth on, each one waits 5 seconds
      // first.
      if (attempt > 5) {
        try {
          Thread.sleep(5000);
        } catch (final InterruptedException e1) {
          e1.printStackTrace();
        }
      }
      try {
        prepare(f);
        if (!fromStart) {
          if (dc != null) {
            dc.disconnect();
          }
          // The current file length is passed as the resume offset, which matches the append-mode
          // stream opened below.
          dc = UiUtils.openConnection(url, targetFile.length() + "");
        } else {
          dc = UiUtils.openConnection(url);
        }
        if (dc != null) {
          setState(STATE_DOWNLOADING);
          ProgressView.showProgress(UiUtils.getString(R.string.download), url, "", (int) targetFile.length()/1024, contentLength/1024, true);
          final InputStream is = new BufferedInputStream(dc.getConnection().getInputStream(), 8192);
          long total = 0;
          FileOutputStream output;
          if (!fromStart) {
            total = targetFile.length(); //можем продолжить скачивание
            ProgressView.showProgress(UiUtils.getString(R.string.download), UiUtils.getString(R.string.download_progress_dialog_message_resume_downloading) + "\n" + url, "", (int) targetFile.length()/1024, contentLength/1024, true);
            output = new FileOutputStream(f, true); //начиаем записывать с пропоском
          } else {
            if (f.exists()) {
              f.delete();
            }
            if (!UiUtils.getParentDir(f).exists()) {
              UiUtils.getParentDir(f).mkdirs();
            }
            ProgressView.showProgress(UiUtils.getString(R.string.download), UiUtils.getString(R.string.download_progress_dialog_message_downloading) + "\n" + url, "", (int) targetFile.length()/1024, contentLength/1024, true);
            output = new FileOutputStream(f);
            // Only a fresh start stores the new Last-Modified value, so a later attempt or a later
            // Downloader for this URL may resume against it.
            serverLastModified = dc.getConnection().getHeaderField("Last-Modified");
            App.getPreferences().edit().putString("download_resume_lastModified_" + url, serverLastModified).commit();
            App.log("Write server lastModified:" + serverLastModified);
          }

          try {
            final byte[] data = new byte[8192];
            while (getState() == STATE_DOWNLOADING) {
              count = is.read(data);
              // With a known length, the stream can end early while the state is still
              // DOWNLOADING. The loop then breaks, and the outer loop runs another attempt, which
              // may resume from the bytes already written.
              if (count == -1) {
                // With no content length given, the file ends where the stream does.
                if (contentLength < 0) {
                  setState(STATE_COMPLETE);
                }
                break;
              }
              total += count;
              output.write(data, 0, count);
              ProgressView.setProgress((int) (total / 1024));
              // Given a content length, completion needs both the streamed count and the file
              // length to equal it. The counter is then reset.
              if (total == contentLength) {
                if (contentLength == f.length()) {
                  setState(STATE_COMPLETE);
                }
                total = 0;
              }
            }
          } finally {
            output.close();
            is.close();
            dc.disconnect();
          }
        }
        if (dc != null) {
          dc.disconnect();
        }
      } catch (final IOException e) {
        e.printStackTrace();
        if (dc != null) {
          dc.disconnect();
        }
      }
    }
  }

  /**
   * Returns the filled buffer, an empty array when the same size was already fetched, or null if
   * no attempt got far enough to allocate the buffer. The buffer and resumeOffset outlive failed
   * attempts, so later attempts keep the bytes already received.
   */
  public byte[] downloadToArray(final boolean inTemp) throws IOException {
    byte[] data = null;
    DownloadConnection dc = null;
    int count;
    int attempt = 0;
    while (attempt < 30 && getState() != STATE_COMPLETE && getState() != STATE_FILENOTFOUND) {
      attempt++;
      if (attempt > 5) {
        try {
          Thread.sleep(5000);
        } catch (final InterruptedException e1) {
          e1.printStackTrace();
        }
      }
      try {
        prepareArray(resumeOffset, data, inTemp);
        // If a previous complete download recorded the same size, for example 5000 and 5000, the
        // download is skipped. The state is set to STATE_FILENOTFOUND, which prevents further
        // attempts, and an empty array is returned.
        if (App.getPreferences().getInt("last_download_" + url, 0) == contentLength) {
          setState(STATE_FILENOTFOUND);
          App.log("file " + url + " downloaded before. Skip dowbload.");
          return new byte[0];
        }
        // The buffer is sized on the first successful probe and reused afterwards, so a later
        // change in content length does not resize it.
        if (data == null) {
          data = new byte[contentLength];
        }
        if (!fromStart) {
          if (dc != null) {
            dc.disconnect();
          }
          dc = UiUtils.openConnection(url, resumeOffset + "");
        } else {
          dc = UiUtils.openConnection(url);
        }
        if (dc != null) {
          setState(STATE_DOWNLOADING);
          ProgressView.showProgress(UiUtils.getString(R.string.download), url, "", resumeOffset/1024, contentLength/1024, true);
          final InputStream is = new BufferedInputStream(dc.getConnection().getInputStream(), 8192);
          long total = 0;
          if (!fromStart) {
            total = resumeOffset; //можем продолжить скачивание
            ProgressView.showProgress(UiUtils.getString(R.string.download), UiUtils.getString(R.string.download_progress_dialog_message_resume_downloading) + "\n" + url, "", resumeOffset/1024, contentLength/1024, true);
          } else {
            // A fresh start rewinds the write position, so the new bytes overwrite the buffer from
            // index 0.
            resumeOffset = 0;
            ProgressView.showProgress(UiUtils.getString(R.string.download), UiUtils.getString(R.string.download_progress_dialog_message_downloading) + "\n" + url, "", resumeOffset/1024, contentLength/1024, true);
            serverLastModified = dc.getConnection().getHeaderField("Last-Modified");
            App.getPreferences().edit().putString("download_resume_lastModified_" + url, serverLastModified).commit();
            App.log("Write server lastModified:" + serverLastModified);
          }

          try {
            final byte[] tempData = new byte[8192];
            while (getState() == STATE_DOWNLOADING) {
              count = is.read(tempData);
              if (count == -1) {
                break;
              }
              // For example, a 1000-byte buffer with resumeOffset 900 and a chunk of 200 bytes
              // throws here. The catch below turns that into a failed attempt, with resumeOffset
              // kept at 900.
              if (resumeOffset < 0 || count > data.length - resumeOffset) {
                throw new IOException("Received more data than expected");
              }
              total += count;
              for (int k = 0; k < count; k++) {
                data[resumeOffset+k] = tempData[k];
              }
              // resumeOffset is a field, so it survives failed attempts and the next attempt
              // resumes from it, unless it starts over from 0.
              resumeOffset += count;
              ProgressView.setProgress((int) (total / 1024));
              App.log(total + " " + contentLength);
              if (total == contentLength) {
                if (contentLength == resumeOffset) {
                  setState(STATE_COMPLETE);
                  // The stored size is what the skip check above compares against on a later call
                  // for this URL.
                  App.getPreferences().edit().putInt("last_download_" + url, resumeOffset).commit();
                }
                total = 0;
              }
            }
          } finally {
            is.close();
            dc.disconnect();
          }
        }
        if (dc != null) {
          dc.disconnect();
        }
      } catch (final IOException e) {
        e.printStackTrace();
        if (dc != null) {
          dc.disconnect();
        }
      }
    }
    return data;
  }

  public int getState() {
    return state;
  }

  /**
   * Public, so a caller can set any state other than STATE_DOWNLOADING; the read loops then stop
   * after the current chunk.
   */
  public void setState(final int state) {
    this.state = state;
  }

  private static final int STATE_DOWNLOADING = 0;
  private static final int STATE_COMPLETE = 1;
  private static final int STATE_ERROR = 2;
  /**
   * This value also marks a download skipped as already fetched.
   */
  private static final int STATE_FILENOTFOUND = 4;

}
