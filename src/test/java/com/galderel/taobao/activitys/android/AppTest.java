package com.galderel.taobao.activitys.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Starts the stand-in server as the JVM's HTTP proxy for each test, and starts the app as the
 * launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;
	private HttpServer portal;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0, new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void stopServer() {
		server.stop();
		if (portal != null) {
			portal.stop(0);
		}
	}

	/** Points the app's HTTP proxy at a server that answers every request with body, as a captive portal does. */
	protected void answerAllWith(String body) throws IOException {
		portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		portal.start();
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; the app's threads post their replies to it. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The next activity the app started, once it has started one. */
	protected static Intent nextStarted() throws Exception {
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Builds the activity an intent names, as the device would, and brings it to the front. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher activity and returns the main screen it opens. */
	protected static MainActivity start() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return open(nextStarted());
	}

	/** Waits for the toast with this text. */
	protected static void waitForToast(String text) throws Exception {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
