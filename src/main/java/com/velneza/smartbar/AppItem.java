/*
 * Holds one app entry and turns archive JSON into an AppArchive of AppItem objects. isValidArchive
 * only checks for a non-empty "ArchiveId"; parseArchive also builds one AppItem per element of the
 * optional "Items" array, in array order.
 */
package com.velneza.smartbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {

	String description, url, name, icon, price, appStoreId;

	public AppItem(String name, String description, String price, String appStoreId, String url, String icon) {
		this.name = name;
		this.description = description;
		this.price = price;
		this.appStoreId = appStoreId;
		this.icon = icon;
		this.url = url;
	}

	/**
	 * Returns false for null text, text that is not a JSON object, a missing "ArchiveId" or an
	 * empty one such as {"ArchiveId":""}; the parse error is swallowed.
	 */
	public static boolean isValidArchive(String json) {
		String aid = null;
		if (json != null) {
			try {
				JSONObject jArchive = new JSONObject(json);
				aid = jArchive.getString("ArchiveId");
			} catch (JSONException e) {
				aid = null;
			}
			return (aid != null && aid.length() > 0);
		} else
			return false; // invalid archive
	}

	/**
	 * Returns null if parsing fails or any required key is absent, so one item without "Price"
	 * discards the whole archive; with no "Items" key the archive gets an empty list.
	 */
	public static AppArchive parseArchive(String json) {

		AppArchive ar = new AppArchive();
		ar.items = new ArrayList();

		try {

			JSONObject jArchive = new JSONObject(json);
			String aid = jArchive.getString("ArchiveId");
			ar.archiveId = aid;
			if (jArchive.has("Items")) {
				JSONArray jItems = jArchive.getJSONArray("Items");

				for (int i = 0; i < jItems.length(); ++i) {
					JSONObject jApp = (JSONObject) jItems.get(i);
					String name = jApp.getString("Name");
					String desc = jApp.getString("Description");
					String asid = jApp.getString("AppStoreId");
					String icon = jApp.getString("Icon");
					String url;

					// "Url" is optional; without it the Play Store page is built from the store
					// id, e.g. id "a.b" gives ...details?id=a.b.
					if (jApp.has("Url"))
						url = jApp.getString("Url");
					else
						url = "https://play.google.com/store/apps/details?id=" + asid;

					String price = jApp.getString("Price");

					AppItem app = new AppItem(name, desc, price, asid, url, icon);
					ar.items.add(app);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return ar;
	}

}
