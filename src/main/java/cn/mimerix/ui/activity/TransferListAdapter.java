/*
 * Expandable-list adapter over the file lists held by TransferActivity. groupTypes gives each
 * group a type from 0 to 4, and that type picks both a list and a row builder. Types 0 and 3 pack
 * four files per child row, type 1 packs two, and types 2 and 4 use one row per file, so
 * getChildrenCount rounds up to match the builders' index math. Group headers show a localized
 * title with the file count. Views passed in for reuse are ignored, and every call inflates fresh
 * layouts.
 */
package cn.mimerix.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;

class TransferListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	final TransferActivity activity;

	public TransferListAdapter(TransferActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Builds child row childPosition of a type-0 group from typeZeroFiles[childPosition*4 ..
	 * childPosition*4+3], loading each image through activity.spinner. Positions past the list's
	 * end get an invisible placeholder, so a short last row keeps its column widths. Example: with
	 * 6 files, row 1 shows indices 4 and 5 plus two invisible cells.
	 */
	private View buildFileRow(ViewGroup parent, int groupPosition, int childPosition) {
		final int NUMCOLS = 4;

		View row = inflater.inflate(R.layout.share_list_type_one_row,
				parent, false);
		LinearLayout container = (LinearLayout) row
				.findViewById(R.id.fileRowContainer);

		int i = 0;
		while (i < NUMCOLS) {
			// The row-major index must agree with the divide-by-four count in getChildrenCount, or
			// rows would repeat or skip files.
			int index = childPosition * NUMCOLS + i;
			if (activity.typeZeroFiles.size() > index) {
				TransferFile file = (TransferFile) activity.typeZeroFiles.get(index);
				// A null entry, or one whose path is null, adds no cell, so that row ends up shorter.
				if (file != null && file.path != null) {
					View cell = inflater.inflate(
							R.layout.share_list_type_one_row_item, parent,
							false);

					ImageView imageView = (ImageView) cell
							.findViewById(R.id.image_view);

					activity.spinner.loadImage(file.path, imageView);

					container.addView(cell);
				}
			} else {
				View cell = inflater.inflate(
						R.layout.share_list_type_one_row_item, parent, false);
				// INVISIBLE rather than GONE keeps the cell's space, so visible cells stay the
				// same width as in full rows.
				cell.setVisibility(View.INVISIBLE);
				container.addView(cell);
			}

			++i;
		}

		return container;
	}

	/**
	 * Same scheme as buildFileRow() for typeOneFiles, with two cells per row.
	 */
	private View buildImageRow(ViewGroup parent, int groupPosition, int childPosition) {
		final int NUMCOLS = 2;

		View row = inflater.inflate(R.layout.share_list_type_two_row,
				parent, false);
		LinearLayout container = (LinearLayout) row
				.findViewById(R.id.imageRowContainer);

		int i = 0;
		while (i < NUMCOLS) {
			// Two per row: row 2 covers typeOneFiles indices 4 and 5.
			int index = childPosition * NUMCOLS + i;
			if (activity.typeOneFiles.size() > index) {
				TransferFile file = (TransferFile) activity.typeOneFiles.get(index);
				if (file != null && file.path != null) {
					View cell = inflater.inflate(
							R.layout.share_list_type_two_row_item, parent,
							false);

					ImageView imageView = (ImageView) cell
							.findViewById(R.id.file_image);

					activity.spinner.loadImage(file.path, imageView);

					container.addView(cell);
				}
			} else {
				View cell = inflater.inflate(
						R.layout.share_list_type_two_row_item, parent, false);
				cell.setVisibility(View.INVISIBLE);
				container.addView(cell);
			}

			++i;
		}

		return container;
	}

	/**
	 * Same four-per-row grid for typeThreeFiles. Each cell shows the icon and label read from the
	 * archive at path, with name as the title.
	 */
	private View buildAppRow(ViewGroup parent, int groupPosition, int childPosition) {
		final int NUMCOLS = 4;

		View row = this.inflater.inflate(R.layout.share_list_type_three_row,
				parent, false);
		LinearLayout container = (LinearLayout) row
				.findViewById(R.id.appRowContainer);

		int i = 0;
		while (i < NUMCOLS) {
			// Row r covers typeThreeFiles indices 4r to 4r+3, the same as the file grid.
			int index = childPosition * NUMCOLS + i;
			if (activity.typeThreeFiles.size() > index) {
				TransferFile file = (TransferFile) activity.typeThreeFiles.get(index);
				if (file != null && file.path != null) {
					View cell = this.inflater.inflate(
							R.layout.share_list_type_three_row_item, parent,
							false);
					RelativeLayout appItem = (RelativeLayout) cell
							.findViewById(R.id.appItem);

					ImageView imageView = (ImageView) appItem
							.findViewById(R.id.app_item_icon);
					TextView textView = (TextView) appItem
							.findViewById(R.id.file_title);

					String apkFilePath = file.path;

					PackageManager pm = activity.getPackageManager();
					// Reads package metadata straight from the archive with no flags. If it can't
					// be parsed the result is null, and the cell keeps its layout's default icon
					// but still shows the name.
					PackageInfo appInfo = pm.getPackageArchiveInfo(apkFilePath,
							0);

					// the archive's icon can only be loaded once its source paths are set
					if (appInfo != null) {
						appInfo.applicationInfo.sourceDir = apkFilePath;
						appInfo.applicationInfo.publicSourceDir = apkFilePath;
						imageView
								.setImageDrawable(appInfo.applicationInfo
										.loadIcon(pm));
					}
					textView.setText(file.name);

					container.addView(cell);
				}
			} else {
				View cell = this.inflater.inflate(
						R.layout.share_list_type_three_row_item, parent, false);
				cell.setVisibility(View.INVISIBLE);
				container.addView(cell);
			}
			++i;
		}

		return container;
	}

	/**
	 * One row per typeTwoFiles entry. It shows only the name.
	 */
	private View buildTextRow(ViewGroup parent, int groupPosition, int childPosition) {
		// childPosition maps one-to-one onto typeTwoFiles, matching getChildrenCount, which
		// returns the list size for type 2.
		TransferFile file = (TransferFile) activity.typeTwoFiles.get(childPosition);
		View row = this.inflater.inflate(R.layout.share_list_type_four_row,
				parent, false);

		LinearLayout container = (LinearLayout) row
				.findViewById(R.id.textRowContainer);

		TextView tv = (TextView) container.findViewById(R.id.message);
		tv.setText(file.name);

		return row;
	}

	/**
	 * One row per typeFourFiles entry, showing a fixed generic file icon and the file name.
	 */
	private View buildOtherRow(ViewGroup parent, int groupPosition, int childPosition) {
		TransferFile file = (TransferFile) activity.typeFourFiles.get(childPosition);
		View row = this.inflater.inflate(R.layout.share_list_type_five_row,
				parent, false);

		RelativeLayout container = (RelativeLayout) row
				.findViewById(R.id.applicationItem);

		ImageView iv = (ImageView) container.findViewById(R.id.application_icon);
		TextView tv = (TextView) container.findViewById(R.id.title);

		iv.setImageResource(R.drawable.file_icon_mac);
		tv.setText(file.name);

		return row;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children have no backing object; getChildView reads the activity's lists itself.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, unique only within a group, which agrees with hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		// A null groupTypes or an out-of-range group leaves container null, and a plain empty View
		// is returned instead, so the list always gets a view.
		View container = null;
		if ((activity.groupTypes == null)
				|| (activity.groupTypes.size() <= groupPosition)) {
			container = null;
		} else {
			// A type outside 0 to 4 matches no case, leaves container null, and also ends in the
			// empty View.
			switch (((Integer) activity.groupTypes.get(groupPosition)).intValue()) {
			case 0:
				container = buildFileRow(parent, groupPosition, childPosition);
				break;
			case 1:
				container = buildImageRow(parent, groupPosition, childPosition);
				break;
			case 2:
				container = buildTextRow(parent, groupPosition, childPosition);
				break;
			case 3:
				container = buildAppRow(parent, groupPosition, childPosition);
				break;
			case 4:
				container = buildOtherRow(parent, groupPosition, childPosition);
				break;
			}
		}

		return container == null ? new View(this.context) : container;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int numElements = 0;

		if ((activity.groupTypes == null)
				|| (activity.groupTypes.size() <= groupPosition)) {
			return numElements;
		}

		switch (((Integer) activity.groupTypes.get(groupPosition)).intValue()) {
		case 0: // TYPE_ZERO
			numElements = activity.typeZeroFiles.size();
			// Ceiling division by four. For 9 files, 9/4 = 2, plus 1 for the remainder, gives 3
			// rows, matching buildFileRow's childPosition*4 indexing.
			numElements = numElements / 4 + (numElements % 4 == 0 ? 0 : 1);
			break;
		case 1: // TYPE_ONE
			numElements = activity.typeOneFiles.size();
			// Ceiling division by two. For 5 images this gives 3 rows, the last with one visible
			// cell.
			numElements = numElements / 2 + (numElements % 2 == 0 ? 0 : 1);
			break;
		case 2: // TYPE_TWO
			// Each text entry takes a whole row, so the count is the list size.
			numElements = activity.typeTwoFiles.size();
			break;
		case 3: // TYPE_THREE
			numElements = activity.typeThreeFiles.size();
			numElements = numElements / 4 + (numElements % 4 == 0 ? 0 : 1);
			break;
		case 4: // TYPE_FOUR
			numElements = activity.typeFourFiles.size();
			break;
		}
		return numElements;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// An unknown position returns null instead of throwing.
		if ((activity.groupTypes == null)
				|| (activity.groupTypes.size() <= groupPosition)) {
			return null;
		}
		return activity.groupTypes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Each entry in groupTypes is one group, so the count is its length.
		return activity.groupTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		int count = 0;
		View container = null;

		// Out-of-range positions skip the header and return the empty View below.
		if (activity.groupTypes.size() > groupPosition) {
			String groupName = "";

			switch (((Integer) this.activity.groupTypes.get(groupPosition))
					.intValue()) {
			case 0:
				groupName = context.getString(R.string.group_title_file);
				count = activity.typeZeroFiles.size();
				break;
			case 1:
				groupName = context.getString(R.string.group_title_image);
				count = activity.typeOneFiles.size();
				break;
			case 2:
				groupName = context.getString(R.string.group_title_text);
				count = activity.typeTwoFiles.size();
				break;
			case 3:
				groupName = context.getString(R.string.group_title_android_app);
				count = activity.typeThreeFiles.size();
				break;
			case 4:
				groupName = context.getString(R.string.group_title_others);
				count = activity.typeFourFiles.size();
				break;
			}

			// Shows the number of files, not rows. For example, 9 type-0 files give the file title
			// followed by " (9)", though the group has 3 rows.
			groupName += " (" + String.valueOf(count) + ")";

			container = this.inflater.inflate(R.layout.share_list_group_row,
					parent, false);

			TextView titleView = (TextView) container
					.findViewById(R.id.expandTitle);

			titleView.setText(groupName);
		}
		return container == null ? new View(this.context) : container;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
