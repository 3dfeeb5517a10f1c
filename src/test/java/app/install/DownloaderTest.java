/*
 * Runs Downloader against a local HttpServer that serves a fixed 20000-byte body at /f.bin,
 * answers 404 on other paths and honours a Range start with a 206. Flags let a test drop the
 * Last-Modified header or the Content-Length, or cut the second response short. The tests cover
 * saving through MainActivity, resuming, recovery without those headers and downloadToArray.
 */
package app.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.App;
import app.ui.DownloadExample;
import app.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

  /**
   * Sent as Last-Modified while sendLastModified holds; a stored resume marker equal to it lets a
   * partial file be continued.
   */
  private static final String LAST_MODIFIED = "Tue, 01 Dec 2026 10:00:00 GMT";
  private static final byte[] BODY = new byte[20000];

  static {
    // The fixed seed gives the same bytes on each run, and random content makes a misplaced range
    // fail the byte comparison.
    new Random(1).nextBytes(BODY);
  }

  /** Each request the server got: its path and its Range header. */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private HttpServer server;
  /** What the server leaves out: its Last-Modified, its Content-Length, or the second body's end. */
  private boolean sendLastModified = true;
  private boolean sendLength = true;
  private boolean cutSecond;
  private String url;

  @Before
  public void startServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", exchange -> {
      final String range = exchange.getRequestHeaders().getFirst("Range");
      // The handler runs on pool threads while the test reads the list, hence a concurrent list; a
      // missing Range header is logged as the text null.
      requests.add(exchange.getRequestURI().getPath() + " " + range);
      if (!exchange.getRequestURI().getPath().equals("/f.bin")) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      // Drops every non-digit, so bytes=5000- gives 5000.
      final int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
      if (sendLastModified) {
        exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
      }
      // A length of 0 makes HttpServer send the body chunked, without Content-Length; otherwise it
      // declares the bytes left after the range start.
      exchange.sendResponseHeaders(range == null ? 200 : 206, sendLength ? BODY.length - from : 0);
      try (OutputStream out = exchange.getResponseBody()) {
        // With cutSecond, the second request gets bytes only up to offset 1000, short of its
        // declared length.
        out.write(BODY, from, (cutSecond && requests.size() == 2 ? 1000 : BODY.length) - from);
      }
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void startActivityDownloadsItsUrlWithProgress() throws Exception {
    final File f = DownloadExample.launch(url);
    assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
  }

  @Test
  public void resumesOnlyWhileLastModifiedMatches() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    // The whole URL is part of the saved path, so mkdirs builds nested folders for it.
    final File f = new File(App.storagePath + "/Download/" + url);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), Arrays.copyOf(BODY, 5000));
    // The marker is keyed by URL and matches the server's value, so the download should ask for
    // the bytes from 5000 on.
    App.getPreferences().edit().putString("download_resume_lastModified_" + url, LAST_MODIFIED).commit();
    new Downloader(url).download();
    assertTrue(requests.contains("/f.bin bytes=5000-"));
    assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));

    // A stale Last-Modified: the partial file's bytes are dropped and all is fetched again.
    Files.write(f.toPath(), new byte[5000]);
    App.getPreferences().edit().putString("download_resume_lastModified_" + url, "Mon, 01 Jan 2024 00:00:00 GMT").commit();
    requests.clear();
    new Downloader(url).download();
    // A non-matching marker gives two requests, neither with a Range.
    assertEquals(Arrays.asList("/f.bin null", "/f.bin null"), requests);
    assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
  }

  @Test
  public void downloadCompletesWithoutLastModifiedOrLength() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    final File f = new File(App.storagePath + "/Download/" + url);
    // No Last-Modified and the first body cut short: the next attempt starts over.
    sendLastModified = false;
    cutSecond = true;
    new Downloader(url).download();
    assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
    requests.clear();
    assertArrayEquals(BODY, new Downloader(url).downloadToArray(false));

    // No Content-Length: the body's end completes the file.
    cutSecond = false;
    sendLength = false;
    requests.clear();
    new Downloader(url).download();
    // Two requests, as for a full download when Content-Length is sent.
    assertEquals(2, requests.size());
    assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
  }

  @Test
  public void downloadToArraySkipsRepeatsAndStopsOnMissingFile() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    assertArrayEquals(BODY, new Downloader(url).downloadToArray(false));
    // A second Downloader for the same URL returns an empty array, not the bytes again.
    assertEquals(0, new Downloader(url).downloadToArray(false).length);

    requests.clear();
    assertNull(new Downloader(url.replace("f.bin", "missing")).downloadToArray(true));
    // With true, the 404 gives null and the server sees a single request.
    assertEquals(1, requests.size());
  }

}
