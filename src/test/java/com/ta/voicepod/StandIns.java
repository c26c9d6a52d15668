package com.ta.voicepod;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.db.VoicePodDBHelper;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.VoicePodConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Brings up stubs/standins.py once and points the app at it: a site "Local" on this machine at
 * the site stand-in's port, and VoicePodConstants.BASE_URL at the web stand-in.
 */
public class StandIns {

	static int sitePort, webPort;

	static synchronized void start() throws Exception {
		if (sitePort == 0) {
			final Process process = new ProcessBuilder("python3",
					new File("stubs/standins.py").getAbsolutePath(), "0", "0").start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					process.destroy();
				}
			});
			String[] ports = new BufferedReader(new InputStreamReader(process.getInputStream()))
					.readLine().split(" ");
			sitePort = Integer.parseInt(ports[1]);
			webPort = Integer.parseInt(ports[3]);
			// The app gives a connection a loop count, not a time: load the socket classes first.
			new java.net.Socket("127.0.0.1", sitePort).close();
		}
	}

	/**
	 * A site on this machine, for a reply the stand-in never gives: each line it receives is
	 * answered with the reply the function makes of it. Returns its port.
	 */
	static int site(final Function<String, String> reply) throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							if (!line.isEmpty()) {
								socket.getOutputStream().write(reply.apply(line).getBytes("UTF-8"));
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return server.getLocalPort();
	}

	/**
	 * A web service on this machine that answers each call with the body once the test has
	 * released a permit. Returns its base URL.
	 */
	static String web(final Semaphore permits, final String body) throws Exception {
		return "http://127.0.0.1:" + site(line -> {
			if (!line.startsWith("POST")) {
				return "";
			}
			permits.acquireUninterruptibly();
			return "HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
		}) + "/";
	}

	/** Puts a connected socket whose writes fail in the place of the main screen's socket. */
	static void socketThatCannotWrite(AppMainTabActivity main) throws Exception {
		BaseActivity.mSocketThread = new ServerSocketThread(main, "127.0.0.1", sitePort) {
			@Override
			public boolean SendDataToNetwork(String cmd) {
				return false;
			}
		};
		waitFor(() -> BaseActivity.mSocketThread.isSocketConnected());
	}

	/** Logs the main screen's socket in with a wrong password, so the site refuses what follows. */
	static void refuseTheSite() throws Exception {
		BaseActivity.mSocketThread.SendDataToNetwork("LOGIN;7100;wrong\r\n\r\n");
		waitFor(() -> BaseActivity.mSocketThread.getResponseData() != null);
	}

	/** Closes the main screen's socket and points the selected site at a port nothing listens on. */
	static void siteOutOfReach() throws Exception {
		selectPort(closedPort());
		BaseActivity.mSocketThread.shutSocketConnection();
		waitFor(() -> !BaseActivity.mSocketThread.isSocketConnected());
	}

	/** Points the selected site at the port. */
	static void selectPort(int port) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("site_name_ip", "127.0.0.1").putString("site_name_port", "" + port).commit();
	}

	/** A port on this machine that nothing listens on. */
	static int closedPort() throws Exception {
		ServerSocket server = new ServerSocket(0);
		server.close();
		return server.getLocalPort();
	}

	/** Adds the local site (after the Demo site the app seeds) and selects it. */
	static void useLocalSite(Context context) throws Exception {
		start();
		VoicePodConstants.BASE_URL = "http://127.0.0.1:" + webPort + "/service/";
		VoicePodDBHelper db = new VoicePodDBHelper(context).open();
		Cursor sites = db.fetchAddSiteALLRecord();
		int count = sites.getCount();
		sites.close();
		if (count == 0) {
			db.addPrimarySiteData(context);
		}
		db.insertAddSiteRecord("Local", "7100", "local-pass", "127.0.0.1", "" + sitePort);
		db.close();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("site_name", 1)
				.putString("site_name_selected", "Local").putString("site_name_license", "7100")
				.putString("site_name_password", "local-pass").putString("site_name_ip", "127.0.0.1")
				.putString("site_name_port", "" + sitePort).commit();
	}

	/** The main screen the last logIn opened. */
	static ActivityController<AppMainTabActivity> mainScreen;

	/**
	 * Logs in as the user through the login screen against the stand-ins and opens the main
	 * screen the login starts, on its Rooms tab.
	 */
	static AppMainTabActivity logIn(String email, String password) throws Exception {
		useLocalSite(RuntimeEnvironment.getApplication());
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.activity_login_editText_email_Value)).setText(email);
		((EditText) login.findViewById(R.id.activity_login_editText_password_Value)).setText(password);
		login.findViewById(R.id.header_buttonRight).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		mainScreen = Robolectric.buildActivity(AppMainTabActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		AppMainTabActivity main = mainScreen.get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper alongside real time until the condition holds (at most 20 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** The message of the newest dialog shown, or null. */
	static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View message = dialog.findViewById(android.R.id.message);
		return message instanceof TextView ? ((TextView) message).getText().toString() : null;
	}

	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
