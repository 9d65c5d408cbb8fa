/*
 * Fixed catalogue of station groups keyed by numeric id, each holding a text resource and an icon
 * given as a theme attribute. fromId looks a group up by id and returns null for an unknown id, as
 * Map.get does.
 */
package elrevo.android.stations.ui;

import elrevo.android.stations.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class StationGroup implements Serializable {

	/**
	 * LinkedHashMap keeps insertion order, which sets the display order. GroupAdapter relies on
	 * search (-2) and favourites (-1) being first. The ids are not in numeric order: 9 comes right
	 * after 1.
	 */
	static Map<Integer, StationGroup> GROUPS = Collections.unmodifiableMap(new LinkedHashMap<Integer, StationGroup>() {
		{
			this.add(new StationGroup(-2, R.string.group_search, R.attr.group_search));
			this.add(new StationGroup(-1, R.string.group_fav, R.attr.group_fav));
			this.add(new StationGroup(0, R.string.group_all, R.attr.group_all));
			this.add(new StationGroup(1, R.string.group_rom, R.attr.group_rom));
			this.add(new StationGroup(9, R.string.group_news, R.attr.group_news));
			this.add(new StationGroup(2, R.string.group_movies, R.attr.group_movies));
			this.add(new StationGroup(6, R.string.group_music, R.attr.group_music));
			this.add(new StationGroup(3, R.string.group_science, R.attr.group_science));
			this.add(new StationGroup(5, R.string.group_cartoons, R.attr.group_cartoons));
			this.add(new StationGroup(12, R.string.group_hd, R.attr.group_hd));
			this.add(new StationGroup(4, R.string.group_sport, R.attr.group_sport));
			this.add(new StationGroup(10, R.string.group_life_style, R.attr.group_life_style));
			this.add(new StationGroup(11, R.string.group_locals, R.attr.group_locals));
			this.add(new StationGroup(7, R.string.group_foreign, R.attr.group_foreign));
			this.add(new StationGroup(8, R.string.group_adults, R.attr.group_adults));
		}

		// Keys each group by its own id; a repeated id would replace the earlier group while
		// keeping its first position.
		private void add(StationGroup group) {
			this.put(group.id, group);
		}
	});

	public static StationGroup fromId(int id) {
		return StationGroup.GROUPS.get(id);
	}

	public final int id;
	public final int textId;
	public final int iconId;

	private StationGroup(int id, int textId, int iconId) {
		this.id = id;
		this.textId = textId;
		this.iconId = iconId;
	}
}
