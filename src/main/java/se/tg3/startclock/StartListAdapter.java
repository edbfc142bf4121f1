/*
 * Binds a list of start-list entries to RecyclerView rows. onCreateViewHolder inflates the row
 * layout, Row looks up its five text views once, and onBindViewHolder fills them from the entry at
 * the position. The list is typed List<?> and cast for each row, so each element must be a Person.
 */
package se.tg3.startclock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.tg3.imports.Person;

/**
 * One row per Person of the start list: start time, bib, name, organisation and class, on the
 * list and theme background colours in turn.
 */
public class StartListAdapter extends RecyclerView.Adapter<StartListAdapter.Row> {
	/**
	 * Holds the reference it is given; getItemCount reads its size on each call.
	 */
	private final List<?> persons;

	public StartListAdapter(final List<?> persons) {
		this.persons = persons;
	}

	@Override
	public Row onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Not attached here, because RecyclerView adds the row itself.
		return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Row row, final int position) {
		// An element that is not a Person throws ClassCastException here.
		final Person person = (Person) persons.get(position);
		// Even positions take the list colour and odd ones the theme colour, so rows 0 and 2 match
		// and row 1 differs; both colours are static fields read at each bind.
		row.itemView.setBackgroundColor(position % 2 == 0 ? ShowStartListActivity.listBackgroundColor : ShowStartListActivity.themeBackgroundColor);
		row.startTime.setText(person.startTime);
		row.bib.setText(person.bibNumber);
		row.name.setText(person.name);
		row.organisation.setText(person.organisation);
		row.className.setText(person.className);
	}

	@Override
	public int getItemCount() {
		return persons.size();
	}

	public static class Row extends RecyclerView.ViewHolder {
		final TextView startTime;
		final TextView bib;
		final TextView name;
		final TextView organisation;
		final TextView className;

		/**
		 * Looks up the views once per row view, so rebinding does no new searches.
		 */
		Row(final View view) {
			super(view);
			startTime = view.findViewById(R.id.recycler_view_item_start_time);
			bib = view.findViewById(R.id.recycler_view_item_bib);
			name = view.findViewById(R.id.recycler_view_item_name);
			organisation = view.findViewById(R.id.recycler_view_item_organisation);
			className = view.findViewById(R.id.recycler_view_item_class);
		}
	}
}
