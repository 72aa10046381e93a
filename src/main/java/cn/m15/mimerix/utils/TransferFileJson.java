/*
 * Turns collections of TransferFile into a JSON array of group objects. Each object has a
 * "group_name" and an "items" array made of item.toJson() output. toGroupedJson sorts items into
 * buckets by item.group() and names each bucket through getGroupName. toJson wraps a collection
 * that is already grouped into a one-element array.
 */
package cn.m15.mimerix.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferFileJson {
	
	/**
	 * Group codes 0 to 4 map to localized labels; any other code gives null.
	 */
	public static String getGroupName(Context context, int g){
		String groupName = null;
		switch (g) {
		case 0:
			groupName = context.getString(R.string.file_type_apk);
			break;
		case 1:
			groupName = context.getString(R.string.file_type_picture);
			break;
		case 2:
			groupName = context.getString(R.string.file_type_document);
			break;
		case 3:
			groupName = context.getString(R.string.file_type_music);
			break;
		case 4:
			groupName = context.getString(R.string.file_type_movie);
			break;
		}
		return groupName;
	}

	/**
	 * 传输列表分组显示json数据
	 * @param transFiles
	 */
	@SuppressLint("UseSparseArrays")
	public static String toGroupedJson(Context context,Collection<TransferFile> transFiles) {
		// The output order follows HashMap key iteration, not the order of the input items.
		JSONArray totalArray = new JSONArray();
		HashMap<Integer, JSONObject> itemMap = new HashMap<Integer, JSONObject>();
		try {
			for (TransferFile item : transFiles) {
				int g = item.group();
				JSONArray groupItems;
				if (itemMap.containsKey(g)) {
					groupItems = itemMap.get(g).getJSONArray("items");

				} else {
					JSONObject arrayItem = new JSONObject();
					groupItems = new JSONArray();
					// When the name is null, org.json's put removes the key, so that group object
					// has no "group_name".
					arrayItem.put("group_name",getGroupName(context, g));
					arrayItem.put("items", groupItems);

					itemMap.put(g, arrayItem);
				}
				// groupItems is the array already stored in the map, so appending here updates
				// that group.
				groupItems.put(item.toJson());
			}

			for (int groupKey : itemMap.keySet()) {
				totalArray.put(itemMap.get(groupKey));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return totalArray.toString();
	}

	/**
	 * 传输列表分组显示json  转换
	 * @param groupName
	 * @param files  同一分组下的文件
	 */
	public static String toJson(String groupName, Collection<TransferFile> files) {
		// Even if an exception occurs, the possibly partial object is still added, so the result
		// is always a one-element array.
		JSONObject object = new JSONObject();
		JSONArray totalArray = new JSONArray();
		
		try {
			object.put("group_name", groupName);

			JSONArray itemArray = new JSONArray();
			for (TransferFile item : files) {
				itemArray.put(item.toJson());
			}

			object.put("items", itemArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		totalArray.put(object);

		return totalArray.toString();
	}
}
