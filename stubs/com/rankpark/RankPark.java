// Stand-in for the online ranking service RankPark, which cannot be had here. It keeps every score
// sent on this device and shows them, fastest (smallest) first, in a dialog of its own.
package com.rankpark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RankPark {

	private static final String SCORES = "scores";

	public static synchronized void sendScore(Activity activity, double score) {
		SharedPreferences prefs = prefs(activity);
		String kept = prefs.getString(SCORES, "");
		prefs.edit().putString(SCORES, kept.isEmpty() ? "" + score : kept + "," + score).commit();
	}

	public static void startActivity(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				List<Double> scores = new ArrayList<Double>();
				for (String s : prefs(activity).getString(SCORES, "").split(",")) {
					if (!s.isEmpty()) {
						scores.add(Double.valueOf(s));
					}
				}
				Collections.sort(scores);
				String[] lines = new String[scores.size()];
				for (int i = 0; i < lines.length; i++) {
					lines[i] = String.format(Locale.US, "%d.  %.3f s", i + 1, scores.get(i));
				}
				new AlertDialog.Builder(activity).setTitle("Ranking").setItems(lines, null)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("rankpark", Activity.MODE_PRIVATE);
	}
}
