/*
 * Builds two three-row lists, invite options and share options, from parallel title and icon
 * arrays. Each list is bound by a SimpleAdapter whose keys title and icon fill item_text and
 * item_icon. Clicks go to InviteItemClickListener and ShareItemClickListener, both built with this
 * activity. The package-level methods start the matching send: a text share pinned to one package,
 * this app's own APK file, an SMS or an email.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.m15.mimerix.R;
import cn.m15.mimerix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite;
	}

	@Override
	protected int getTitleResId() {
		return R.string.invite_share_title_text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fillLists();
	}

	/**
	 * Lists the activities that accept a text/plain send and pins the intent to the first one
	 * whose lower-cased package name equals packageName. packageName must therefore be given in
	 * lower case; for example, an installed Foo.Bar matches foo.bar. With no match, a toast names
	 * appName and nothing is opened.
	 */
	void shareToApp(String packageName, String appName, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> shareApps = pm.queryIntentActivities(intent, 0);
		boolean flag = false;
		if (shareApps.size() > 0) {
			for (ResolveInfo resolveInfo : shareApps) {
				String packName = resolveInfo.activityInfo.packageName;
				
				if(packName.toLowerCase().equals(packageName)){
					intent.setPackage(resolveInfo.activityInfo.packageName);
					flag = true;
					break;
				}
			}
		}
	

		if (!flag) {
			String message = String.format(getString(R.string.string_apk_not_exists), appName);
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_LONG).show();
		}else{
			startActivity(intent);
		}
	}

	private void fillLists() {
		ListView inviteList = (ListView)findViewById(R.id.invite_list);
		ListView shareList = (ListView)findViewById(R.id.share_list);
		
		List inviteData = new ArrayList();
		
		String[] inviteItemTitles = {getString(R.string.invite_text), getString(R.string.invite_qr), getString(R.string.invite_mail_text)};
		int[] inviteItemIcons = {R.drawable.menu_share, R.drawable.menu_qr, R.drawable.share};

		// The loop is bounded by the icon array, so the title array must be at least as long.
		for (int i = 0; i < inviteItemIcons.length; ++i) {
			Map map = new HashMap();
			map.put("title", inviteItemTitles[i]);
			// An Integer icon value makes SimpleAdapter set it on the ImageView as a drawable
			// resource.
			map.put("icon", inviteItemIcons[i]);
			inviteData.add(map);
		}

		SimpleAdapter inviteAdapter = new SimpleAdapter(this, inviteData,
				R.layout.item_invite, new String[] { "title", "icon" },
				new int[] { R.id.item_text, R.id.item_icon });	
		inviteList.setAdapter(inviteAdapter);
		inviteList.setOnItemClickListener(new InviteItemClickListener(this));
		
		List shareData = new ArrayList();
		
		String[] shareItemTitles = {getString(R.string.share_google_play), getString(R.string.share_email), getString(R.string.share_message_text)};
		int[] shareItemIcons = {R.drawable.play_logo, R.drawable.mail_logo, R.drawable.message_logo};

		for (int i = 0; i < shareItemIcons.length; ++i) {
			Map map = new HashMap();
			map.put("title", shareItemTitles[i]);
			map.put("icon", shareItemIcons[i]);
			shareData.add(map);
		}

		SimpleAdapter shareAdapter = new SimpleAdapter(this, shareData,
				R.layout.item_invite, new String[] { "title", "icon" },
				new int[] { R.id.item_text, R.id.item_icon });	
		
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(new ShareItemClickListener(this));
	}
	
	final void showSocialInvite() {
		// Shares the APK file of this installed app. Nothing happens if its package info is null
		// or its path is empty.
		PackageInfo packageInfo = AppUtils.getPackageInfo(getPackageName());
		if (packageInfo != null) {
			String apkPath = AppUtils.getApkPath(packageInfo);
			if (!TextUtils.isEmpty(apkPath)) {
				AppUtils.shareFile(this, apkPath);
			}
		}
	}
	
	final void sendSmsInvite() {
		String sms = this.getString(R.string.invite_download_text) + " https://play.google.com/store/apps/details?id=cn.m15.mimerix";
		// smsto: with no number leaves the recipient to the user, and the message app gets the
		// text through the sms_body extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
		it.putExtra("sms_body", sms);
		
		startActivity(Intent.createChooser(it, this.getString(R.string.invite_share_title_text)));
	}

	final void sendEmailInvite() {
		String emailSubject = this.getString(R.string.share_email_subject);
		String emailText = this.getString(R.string.invite_download_text) + " https://play.google.com/store/apps/details?id=cn.m15.mimerix";
		Intent i = new Intent(Intent.ACTION_SENDTO);
		// The mailto: data limits the choice to apps that handle email.
		i.setData(Uri.parse("mailto:"));
		i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		i.putExtra(Intent.EXTRA_TEXT, emailText);
		
		startActivity(Intent.createChooser(i, ""));
	}	
	
}
