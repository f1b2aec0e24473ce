package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host, not a test: Robolectric creates the Application named in the manifest, then this
 * starts the stand-in servers (stubs/, on the reports in stubs/data) and the launcher activity as
 * Android does, prints what its screen shows, and starts and prints the activity the app asks for
 * next, with any dialog it opens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		server.StandInServer stubs = server.StandInServer.start(java.nio.file.Paths.get("stubs/data"));
		try {
			run(main);
		} finally {
			stubs.stop();
		}
	}

	private void run(Intent main) throws Exception {
		// Takes the first activity that answers MAIN/LAUNCHER in this package; with none, get(0)
		// throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		// setClassName makes the intent explicit, so the activity receives the same intent Android
		// would deliver to it.
		Activity activity = show(Class.forName(launcher.activityInfo.name), main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
		// Under Robolectric a started activity is only recorded, not created, which is why the
		// next one is built by hand below.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Asks to start: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		if (next != null) {
			show(Class.forName(next.getComponent().getClassName()), next);
			// Only the most recent dialog is checked, and only while it is still showing.
			android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog: " + shadowOf(dialog).getMessage());
				for (int b : new int[] {android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
					if (dialog.getButton(b) != null) System.out.println("  [" + dialog.getButton(b).getText() + "]");
				}
			}
		}
	}

	static Activity show(Class<?> cls, Intent intent) {
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		// Runs work posted to the main thread during setup, so the screen is printed after it has
		// been filled in.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("== " + cls.getSimpleName() + " - title: " + activity.getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		return activity;
	}

	/** Prints the visible texts of a view tree; list rows come from the list's adapter. */
	static void print(View v, String indent) {
		// Hidden or gone views are skipped together with everything inside them.
		if (v.getVisibility() != View.VISIBLE) return;
		// Checked before ViewGroup, since a ListView is also a ViewGroup; its rows are built from
		// the adapter, so every row prints, not only the ones laid out.
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString();
			// Each line of a multi-line text keeps the current indent.
			if (text.length() > 0) System.out.println(indent + text.replace("\n", "\n" + indent));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
