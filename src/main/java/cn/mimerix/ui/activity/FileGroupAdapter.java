/*
 * Feeds an ExpandableListView with received files held on the activity: each group's entry in
 * activity.groupTypes selects the backing list, the child layout and how many files one row holds.
 * getChildrenCount and the row builders must use the same per-row count, or files would be left
 * out or rows would be blank. Every view is inflated fresh on each call and reads the activity's
 * lists at that moment. Cells get click listeners that hold this adapter and reach the activity
 * through it to start a preview, a viewer or the installer. Group headers show a label and a file
 * count.
 */
package cn.mimerix.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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

/**
 * One group per groupTypes entry, where the file type picks the list and row style: 0 imageFiles
 * as images (four per row), 1 videoFiles as documents (two per row), 2 musicFiles as text, 3
 * appFiles as apps (four per row), 4 otherFiles as error rows.
 */
class FileGroupAdapter extends BaseExpandableListAdapter {
	/**
	 * Package-visible so the click listeners built here can reach the activity's lists and
	 * startActivity through the adapter.
	 */
	final ReceiveActivity activity;
	private Context context;
	private LayoutInflater inflater;
	
	public FileGroupAdapter(ReceiveActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		// Built once from the given context and reused for every header, row and cell.
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Rows read the activity's lists by position, so no child object is handed out.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Only animations are cleared on a recycled view; it is never reused, since each branch
		// below inflates a new one. The class check is exact, so a subclass of LinearLayout takes
		// the else branch and only its own animation is cleared.
		if (null != convertView) {
			if (convertView.getClass().equals(LinearLayout.class)) {
				LinearLayout layout = (LinearLayout) convertView;
				for (int i = 0, size = layout.getChildCount(); i < size; ++i) {
					layout.getChildAt(i).clearAnimation();
				}
			} else {
				convertView.clearAnimation();
			}
		}
		
		View view = null;
		// An out-of-range position or unknown type falls through to an empty View, because this
		// method must not return null.
		if (null != activity.groupTypes && activity.groupTypes.size() > groupPosition) {
			int type = activity.groupTypes.get(groupPosition);
			switch(type) {
				case 0: 
					view = createImageRow(parent, groupPosition, childPosition);
					break;
				case 1: 
					view = createVideoRow(parent, groupPosition, childPosition);
					break;
				case 2: 
					view = createMusicRow(parent, groupPosition, childPosition);
					break;
				case 3: 
					view = createAppRow(parent, groupPosition, childPosition);
					break;
				case 4: 
					view = createOtherRow(parent, groupPosition, childPosition);
					break;
			}
		}
		
		return (null == view ) ? new View(context) : view;
	}
	
	/**
	 * Child row n shows imageFiles n*4 to n*4+3. For example, row 2 shows indices 8 to 11.
	 */
	private View createImageRow(ViewGroup root, int groupPosition, int childPosition) {
		// The returned view is the llImage layout found inside the inflated row, not the inflated
		// root.
		View returnView = inflater.inflate(R.layout.activity_receive_child_image, root, false);
		LinearLayout layout = (LinearLayout) returnView.findViewById(R.id.llImage);
		
		for (int i = 0; i < 4; ++i) {
			int idx = childPosition * 4 + i;
			// A slot past the end of imageFiles gets an INVISIBLE cell, which keeps its space so
			// the last row's cells line up with full rows. With 9 files, row 2 holds index 8 and
			// three hidden cells.
			if (activity.imageFiles.size() > idx) {
				final TransferFile tf = activity.imageFiles.get(idx);
				// An entry that is null or has no path adds no cell at all, so that row ends up
				// with fewer than four slots.
				if (null != tf && null != tf.path) {
					View view = inflater.inflate(R.layout.activity_receive_item_image, root, false);
					ImageView ivImage = (ImageView) view.findViewById(R.id.ivRadarImage);
					final int pos = idx;
					// The index into imageFiles becomes the preview's starting position.
					ivImage.setOnClickListener(new ImagePreviewClickListener(this, pos));
					
					ivImage.setEnabled(true);
					// The cell's picture comes from the activity's imageLoader, keyed by the local
					// path.
					activity.imageLoader.loadImage(tf.path, ivImage);
					layout.addView(view);
				}
			} else {
				View view = inflater.inflate(R.layout.activity_receive_item_image, root, false);
				view.setVisibility(View.INVISIBLE);
				layout.addView(view);
			}
		}
		return layout;
	}
	
	/**
	 * Two documents per row from videoFiles. For example, row 1 shows indices 2 and 3.
	 */
	private View createVideoRow(ViewGroup root, int groupPosition, int childPosition) {
		View returnView = inflater.inflate(R.layout.activity_receive_child_document, root, false);
		LinearLayout layout = (LinearLayout) returnView.findViewById(R.id.llDocument);
		
		for (int i = 0; i < 2; ++i) {
			int idx = childPosition * 2 + i;
			// Same hidden-placeholder rule as image rows, with two slots: 5 files give row 2 one
			// real cell and one hidden one.
			if (activity.videoFiles.size() > idx) {
				final TransferFile tf = activity.videoFiles.get(idx);
				if (null != tf && null != tf.path) {
					View view = inflater.inflate(R.layout.activity_receive_item_document, root, false);
					ImageView ivImage = (ImageView) view.findViewById(R.id.ivRadarDocument);
					// The document thumbnail is loaded from the video's path through the same
					// imageLoader.
					activity.imageLoader.loadImage(tf.path, ivImage);
					ivImage.setOnClickListener(new OpenFileClickListener(this, tf));
					
					ivImage.setEnabled(true);
					layout.addView(view);
				}
			} else {
				View view = inflater.inflate(R.layout.activity_receive_item_document, root, false);
				view.setVisibility(View.INVISIBLE);
				layout.addView(view);
			}
		}
		return layout;
	}
	
	/**
	 * Four apps per row from appFiles, with each icon read from its APK file.
	 */
	private View createAppRow(ViewGroup root, int groupPosition, int childPosition) {
		View returnView = this.inflater.inflate(R.layout.activity_receive_child_app, root, false);
		LinearLayout layout = (LinearLayout) returnView.findViewById(R.id.llApplication);
		
		for (int i = 0; i < 4; ++i) {
			int idx = childPosition * 4 + i;
			
			if (this.activity.appFiles.size() > idx) {
				final TransferFile tf = this.activity.appFiles.get(idx);
				if (null != tf && null != tf.path) {
					View view = this.inflater.inflate(R.layout.activity_receive_item_app, root, false);
					RelativeLayout rlAppLayout = (RelativeLayout) view.findViewById(R.id.rlAppLayout);
					
					ImageView ivAppIcon = (ImageView) rlAppLayout.findViewById(R.id.ivAppIcon);
					TextView tvAppName = (TextView) rlAppLayout.findViewById(R.id.tvAppName);
					
					final String pathName = tf.path;
					final PackageManager pm = activity.getPackageManager();
					// getPackageArchiveInfo parses the APK on disk and returns null when it
					// cannot, in which case the icon keeps its layout default while the name and
					// click listener are still set.
					PackageInfo info = pm.getPackageArchiveInfo(pathName, 0);
					
					if (null != info) {
						// loadIcon reads resources from the application's source directories,
						// which an archive that is not installed does not have, so both are
						// pointed at the APK file.
						info.applicationInfo.sourceDir = pathName;
						info.applicationInfo.publicSourceDir = pathName;
						Drawable icon = info.applicationInfo.loadIcon(pm);
						
						ivAppIcon.setImageDrawable(icon);
					}
					ivAppIcon.setOnClickListener(new InstallApkClickListener(this, tf));
					ivAppIcon.setEnabled(true);
					// The label is the transferred file name, not the package's own label.
					tvAppName.setText(tf.name);
					layout.addView(view);
				}
			} else {
				View view = this.inflater.inflate(R.layout.activity_receive_item_app, root, false);
				view.setVisibility(View.INVISIBLE);
				layout.addView(view);
			}
		}
		return layout;
	}
	
	/**
	 * One row per music file, indexed directly by childPosition.
	 */
	private View createMusicRow(ViewGroup root, int groupPosition, int childPosition) {
		// Indexed directly by row, in step with getChildrenCount returning musicFiles.size().
		TransferFile tf = this.activity.musicFiles.get(childPosition);
		
		// Music rows use the child_other layout and take clicks on the whole row.
		View returnView = inflater.inflate(R.layout.activity_receive_child_other, root, false);
		LinearLayout layout = (LinearLayout) returnView.findViewById(R.id.llOtherFile);
		
		TextView tv = (TextView) layout.findViewById(R.id.tvOtherName);
		tv.setText(tf.name);
		layout.setOnClickListener(new OpenFileChooserClickListener(this, tf));
		
		return returnView;
	}
	
	/**
	 * One row per file of another type, always shown with the unknown-file icon.
	 */
	private View createOtherRow(ViewGroup root, int groupPosition, int childPosition) {
		// In step with getChildrenCount returning otherFiles.size().
		TransferFile tf = this.activity.otherFiles.get(childPosition);
		
		View returnView = inflater.inflate(R.layout.activity_receive_child_error, root, false);
		
		RelativeLayout rlErrorFile = (RelativeLayout) returnView.findViewById(R.id.rlErrorFile);
		
		ImageView ivErrorIcon = (ImageView) rlErrorFile.findViewById(R.id.ivErrorIcon);
		TextView tvErrorName = (TextView) rlErrorFile.findViewById(R.id.tvErrorName);
		
		// Enabled and clickable are set explicitly so the whole row takes the tap.
		rlErrorFile.setEnabled(true);
		rlErrorFile.setClickable(true);
		rlErrorFile.setOnClickListener(new OpenFileDirectClickListener(this, tf));
		
		ivErrorIcon.setImageResource(R.drawable.unknow_file);
		tvErrorName.setText(tf.name);
		
		return returnView;
	}

	/**
	 * Multi-cell rows round up. For example, 9 image files give 9 / 4 + 1 = 3 rows and 9 video
	 * files give 5 rows. Music and other files use one row each.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Stays 0 when groupTypes is null, too short, or holds an unknown type, so such a group
		// has no children.
		int count = 0;
		
		if (null != activity.groupTypes && activity.groupTypes.size() > groupPosition) {
			int type = activity.groupTypes.get(groupPosition);
			
			switch(type) {
				case 0: 
					count = this.activity.imageFiles.size();
					// Ceiling division by four: 9 files give 2 + 1 = 3 rows, 8 give 2 + 0 = 2, and
					// 0 give 0.
					count = count / 4 + ((count % 4 == 0) ? 0 : 1);
					break;
				case 1: 
					count = this.activity.videoFiles.size();
					// Ceiling division by two, matching the two cells per video row.
					count = count / 2 + ((count % 2 == 0) ? 0 : 1);
					break;
				case 2: 
					count = this.activity.musicFiles.size();
					break;
				case 3: 
					count = this.activity.appFiles.size();
					count = count / 4 + ((count % 4 == 0) ? 0 : 1);
					break;
				case 4: 
					count = this.activity.otherFiles.size();
					break;
			}
		}
		
		return count;	
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Unlike getChildrenCount, groupTypes is read here with no null check.
		return this.activity.groupTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View returnView = null;
		
		if (this.activity.groupTypes.size() > groupPosition) {
			// An unknown type leaves tip empty and num 0, so the header reads " (0)".
			String tip = "";
			int num = 0;
			int type = this.activity.groupTypes.get(groupPosition);
			switch(type) {
				case 0: 
					tip = context.getString(R.string.pending_group);
					num = this.activity.imageFiles.size();
					break;
				case 1: 
					tip = context.getString(R.string.running_group);
					num = this.activity.videoFiles.size();
					break;
				case 2: 
					tip = context.getString(R.string.paused_group);
					num = this.activity.musicFiles.size();
					break;
				case 3: 
					tip = context.getString(R.string.finished_group);
					num = this.activity.appFiles.size();
					break;
				case 4: 
					tip = context.getString(R.string.failed_group);
					num = this.activity.otherFiles.size();
					break;
			}

			// The count is files, not rows: 9 image files show " (9)" after the label while the
			// group has 3 child rows.
			tip += " (" + num + ")";
			// The header is inflated fresh on every call; convertView is not used.
			returnView = inflater.inflate(R.layout.activity_receive_parent, parent, false);
			
			TextView tvTip = (TextView) returnView.findViewById(R.id.tvParentTip);
			tvTip.setText(tip);
		}
		
		return (null == returnView) ? new View(context) : returnView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Cells handle taps through their own click listeners, so rows themselves are never
		// selected.
		return false;
	}
}
