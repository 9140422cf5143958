/*
 * Renders each element of the inherited items list as an AppTileView, filling its title,
 * description, decoded icon and button text from one AppItem. The adapter starts with an empty
 * list, and callers add AppItem objects to items and then call notifyDataSetChanged.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows each AppItem as an AppTileView: icon, name, description, and the price on the button.
 */
public class AppListAdapter extends StringListAdapter {

	public AppListAdapter(Context context) {
		super(context, new ArrayList());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is already an AppTileView; null or any other view
		// gets a new tile.
		AppTileView tile = convertView instanceof AppTileView ? (AppTileView) convertView : new AppTileView(context);
		AppItem item = (AppItem) items.get(position);
		tile.titleView.setText(item.name);
		tile.descriptionView.setText(item.description);
		// When the Base64 text does not decode, Base64Drawables.decode returns null and the tile
		// gets a null bitmap.
		tile.iconView.setImageBitmap(Base64Drawables.decode(item.icon));
		tile.buttonText.setText(item.price);
		return tile;
	}
}
