package se.tg3.startclock;

import android.view.View;

/**
 * Click listener of the settings screen's buttons, its job picked by the id.
 */
public class PreferencesButtonListener implements View.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;

	public PreferencesButtonListener(final PreferencesActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // issue 11: start list columns (J20)
				break;
			case 1: // issue 11: start list file info dialog (J20)
				break;
			case 2: // issue 12: pre-warning help dialog (J24)
				break;
			case 3: // issue 11: start list file info dialog (J20)
				break;
			case 4: // issue 11: start list text size - (J20)
				break;
			case 5: // issue 11: start list text size + (J20)
				break;
			case 6: // issue 11: start list clock size - (J20)
				break;
			case 7: // issue 11: start list clock size + (J20)
				break;
			case 8: // issue 11: time capture columns (J21)
				break;
			case 9: // issue 11: time capture text size - (J21)
				break;
			case 10: // issue 11: time capture text size + (J21)
				break;
			case 11: // issue 11: time capture clock size - (J21)
				break;
			case 12: // issue 12: sound help dialog (J24)
				break;
			case 13: // issue 11: time capture clock size + (J21)
				break;
			case 14: // issue 8: start window dialog (J22)
				PreferencesChoiceListener.show(activity, 14);
				break;
			case 15: // issue 11: camera dialog (J23)
				break;
			case 16: // issue 12: bottom of the layout
				break;
			case 17: // issue 12: maximize help dialog (J24)
				break;
			case 18: // issue 12: colour theme help dialog (J24)
				break;
			case 19: // issue 12: info texts help dialog (J24)
				break;
			case 20: // issue 12: function help dialog (J24)
				break;
			case 21: // issue 12: time zero help dialog (J24)
				break;
			default:
				break;
		}
	}
}
