package se.tg3.startclock;

import android.view.View;

/**
 * Click listener of the settings screen, its job picked by the id.
 */
public class PreferencesClickListener implements View.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;

	public PreferencesClickListener(final PreferencesActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // issue 12: airplane mode help dialog (J24)
				break;
			case 1: // issue 12: time adjustment help dialog (J24)
				break;
			case 2: // issue 12: background image help dialog (J24)
				break;
			case 3: // issue 12: start list help, HelpActivity (J24)
				break;
			case 4: // issue 12: time source help dialog (J24)
				break;
			case 5: // issue 12: time capture help dialog (J24)
				break;
			case 6: // issue 12: start window help dialog (J24)
				break;
			case 7: // issue 12: false start help dialog (J24)
				break;
			case 8: // issue 12: camera help dialog (J24)
				break;
			case 9: // issue 8: start interval dialog (J12)
				PreferencesChoiceListener.show(activity, 9);
				break;
			case 10: // issue 8: get ready dialog (J13)
				PreferencesChoiceListener.show(activity, 10);
				break;
			case 11: // issue 12: start interval help dialog (J24)
				break;
			case 12: // issue 8: pre-warning dialog (J13)
				PreferencesChoiceListener.show(activity, 12);
				break;
			case 13: // issue 9: normal colours dialog (J15)
				break;
			case 14: // issue 9: get ready colours dialog (J15)
				break;
			case 15: // issue 9: start colours dialog (J15)
				break;
			case 16: // issue 9: info text 1 dialog (J16)
				break;
			case 17: // issue 9: info text 2 dialog (J16)
				break;
			case 18: // issue 8: function dialog (J17)
				PreferencesChoiceListener.show(activity, 18);
				break;
			case 19: // issue 8: time zero dialog (J17)
				PreferencesChoiceListener.show(activity, 19);
				break;
			case 20: // issue 8: time adjustment dialog (J18)
				PreferencesChoiceListener.show(activity, 20);
				break;
			case 21: // issue 12: get ready help dialog (J24)
				break;
			case 22: // issue 10: pick the background image (J19)
				break;
			case 23: // issue 10: background image position (J19)
				break;
			case 24: // issue 10: background image scale type (J19)
				break;
			case 25: // issue 10: background image rotation (J19)
				break;
			case 26: // issue 10: clear the background image (J19)
				break;
			case 27: // issue 10: background image size - (J19)
				break;
			case 28: // issue 10: background image size + (J19)
				break;
			case 29: // issue 11: start list dialog (J20)
				break;
			default:
				break;
		}
	}
}
