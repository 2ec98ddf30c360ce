/*
 * Stateless helpers that the screens call directly. showDialog opens the managed loading dialog
 * and hideDialog later dismisses it through a UI handler. Other helpers clear temporary folders,
 * write to the app folder on external storage, and parse the broadcast answer into OIBNotification
 * objects. There are also simple input checks and a one-button dialog fragment that reports OK
 * back to its OIBBaseActivity host. Nothing is kept between calls except the constants.
 */
package com.weldenia.govt.oib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenia.govt.oib.correspondence.OIBBaseActivity;
import com.weldenia.govt.oib.data.OIBNotification;
import com.weldenia.govt.oib.iobtablet.OIBConstants;
import com.weldenia.govt.oibtablet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: network check, the loading dialog, input checks, the
 * broadcast notifications, temporary files and the info dialog.
 */
public class Utils {

	private static String TAG = Utils.class.getSimpleName();

	/**
	 * Folders inside the app data folder that hold only temporary files: the app's cache folder
	 * (where the WebView also keeps its HTTP cache) and the older WebView cache folders.
	 */
	private static final String[] TEMP_DIRS = { "cache", "app_webview/Cache", "app_appcache" };

	/**
	 * Name of the file that writeFileFromString writes in the app's folder on external storage.
	 */
	private static final String TERMS_FILE_NAME = "TermsAndConditions.html";

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null manager counts as no network.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, for example in airplane mode.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the screen's loading dialog, the managed dialog 0 (OIBBaseActivity.onCreateDialog).
	 * Nothing happens for a missing or finishing activity.
	 */
	@SuppressWarnings("deprecation")
	public static void showDialog(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			// Id 0 has to match what the activity's onCreateDialog builds. The activity creates
			// the managed dialog once and reuses it on later calls.
			activity.showDialog(0);
		}
	}

	/**
	 * Dismisses the screen's loading dialog through the handler, so it runs on the thread that
	 * made the handler (the UI thread). It does nothing when no dialog shows, when the dialog was
	 * never shown, or when activity is null.
	 */
	public static void hideDialog(Handler handler, final Activity activity) {
		if (activity == null) {
			return;
		}
		// Posting lets hideDialog be called from a worker thread. The dismiss runs later, after
		// any work already queued on the handler.
		handler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					activity.dismissDialog(0);
				} catch (IllegalArgumentException e) {
					// Dialog 0 was never shown on this activity, or the activity is gone.
					OIB.showLog(TAG, "Exception::" + e);
				}
			}
		});
	}

	/**
	 * Clears the app's temporary files under the app data folder dirPath: the contents of the
	 * folders in TEMP_DIRS. The saved session (shared_prefs), the WebView's cookies and
	 * databases, the letter being viewed (temp.pdf) and every other file stay. An empty path
	 * does nothing.
	 */
	public static void trimCache(String dirPath) {
		if (dirPath == null || dirPath.length() == 0) {
			return;
		}
		for (String name : TEMP_DIRS) {
			// listFiles gives null for a missing path or a plain file, so absent folders are
			// skipped.
			File[] children = new File(dirPath, name).listFiles();
			if (children == null) {
				continue;
			}
			for (File child : children) {
				// Only the contents are removed; the TEMP_DIRS folders themselves stay.
				deleteRecursively(child);
			}
		}
		OIB.showLog(TAG, "Temporary files cleared");
	}

	/**
	 * Deletes file, and for a folder everything in it first.
	 */
	private static void deleteRecursively(File file) {
		// For a plain file listFiles is null, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		// The result of delete is not checked; a file that cannot be removed stays and the walk
		// goes on.
		file.delete();
	}

	/**
	 * Creates the app's folder on external storage if it is missing.
	 */
	public static void CreateOIBDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), OIBConstants.OIB_DIR_NAME);
		// exists is checked first because mkdirs returns false for a folder that is already there;
		// a real failure is only logged.
		if (!dir.exists() && !dir.mkdirs()) {
			OIB.showLog(TAG, "Could not create " + dir);
		}
	}

	/**
	 * Writes content (UTF-8) to the terms file in the app's folder on external storage,
	 * replacing it. Failures are only logged.
	 */
	public static void writeFileFromString(String content) {
		// The folder is not created here. When it is missing, opening the stream throws an
		// IOException, which is logged.
		File file = new File(new File(Environment.getExternalStorageDirectory(),
				OIBConstants.OIB_DIR_NAME), TERMS_FILE_NAME);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// content must be non-null.
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			OIB.showLog(TAG, "Exception::" + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					OIB.showLog(TAG, "Exception::" + e);
				}
			}
		}
	}

	/**
	 * The notifications of the server's broadcast answer, in its order. The answer has the shape
	 * {"resultCode":0,"broadcastMessages":[{"message":"...","expiring":true|false}]}. An empty
	 * list comes back for "", null or an answer that cannot be parsed.
	 */
	public static List<OIBNotification> getNotifications(String broadcastRaw) {
		List<OIBNotification> notifications = new ArrayList<OIBNotification>();
		// Whitespace-only input counts as empty and gives an empty list without parsing.
		if (broadcastRaw == null || broadcastRaw.trim().length() == 0) {
			return notifications;
		}
		try {
			// A missing broadcastMessages key throws JSONException, so such an answer also gives
			// an empty list; resultCode is never read.
			JSONArray messages = new JSONObject(broadcastRaw).getJSONArray("broadcastMessages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				OIBNotification notification = new OIBNotification();
				// getString and getBoolean throw when a message lacks its field, and one bad
				// message drops the whole list, not just that entry.
				notification.setBraoadcastMsg(message.getString("message"));
				notification.setExpiring(message.getBoolean("expiring"));
				notifications.add(notification);
			}
		} catch (JSONException e) {
			OIB.showLog(TAG, "Exception::" + e);
			// This returns a fresh list rather than the partly filled one, so the result is all or
			// nothing.
			return new ArrayList<OIBNotification>();
		}
		return notifications;
	}

	/**
	 * True for a well-formed email address (no surrounding spaces).
	 */
	public static boolean isValidateEmail(String email) {
		// matches needs the whole string to fit the pattern, so a leading or trailing space fails
		// the check.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * True when name holds anything other than letters, digits and spaces.
	 */
	public static boolean isContainsSpecialChar(String name) {
		// The pattern accepts the empty string, so "" has no special characters. Letters outside A
		// to Z, such as accented ones, count as special, and a null name throws.
		return !name.matches("[A-Za-z0-9 ]*");
	}

	/**
	 * True for a non-empty run of digits; "", "null" and null are not numeric.
	 */
	public static boolean isNumeric(String text) {
		// Example: "007" is numeric, while "-7" and "1.5" are not.
		return text != null && text.matches("[0-9]+");
	}

	/**
	 * Shows msg in a short toast.
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One-button info dialog. OK closes it and hands isSessionExpired to the host's
	 * OIBBaseActivity.doOkClick, which returns an expired session to the login screen. The host
	 * must be an OIBBaseActivity.
	 */
	public static class InfoAlertDialogFragment extends DialogFragment {

		/**
		 * Values go into the arguments Bundle so they survive when the system recreates the
		 * fragment.
		 */
		public static InfoAlertDialogFragment newInstance(String title, String msg,
				boolean isSessionExpired) {
			InfoAlertDialogFragment frag = new InfoAlertDialogFragment();
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("message", msg);
			args.putBoolean("isSessionExpired", isSessionExpired);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			String message = getArguments().getString("message");
			final boolean isSessionExpired = getArguments().getBoolean("isSessionExpired");

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Inflated with a null parent because setView makes the dialog its parent.
			final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
			TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
			Button positiveButton = (Button) dialogView.findViewById(R.id.btnPositive);
			Button negativeButton = (Button) dialogView.findViewById(R.id.btnNegative);
			txtMessage.setText(message);
			positiveButton.setText("OK");
			// Only one answer is possible.
			negativeButton.setVisibility(View.GONE);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setView(dialogView);
			// Back and outside taps do not close it: only OK does, so the host always hears of it.
			setCancelable(false);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getActivity is read at click time, so a host recreated after rotation is the
					// one that gets the call.
					OIBBaseActivity host = (OIBBaseActivity) getActivity();
					// Dismisses first, so the dialog is closing when the host acts.
					alertDialog.dismiss();
					host.doOkClick(isSessionExpired);
				}
			});
			return alertDialog;
		}
	}
}
