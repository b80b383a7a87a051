/*
 * Turns an Ad into a notification that opens the ad's link when tapped. Each call registers the
 * channel and resolves the ad's icon name to a drawable, falling back to the wallpaper icon. It
 * then posts under an ID that counts up per instance.
 */
package com.MelveVel.AndroidAdsService.Client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.MelveVel.AdsService.Ad;
import com.renravio.SnowfallLiveWallpaperFree.R;

public class AdsPushNatifications
{
	private static final String CHANNEL_ID="ads";

	private Context context;
	/**
	 * Starts at 0 and is not persisted, so a new instance reuses IDs 0, 1 and so on.
	 */
	private int notificationID;

	public AdsPushNatifications(Context context)
	{
		this.context=context;
	}

	public void showNotificationAd(Ad ad)
	{
		NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Re-creating a channel that already exists with this ID does not add another, so every
		// call may do this.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
		// getIdentifier returns 0 when no drawable has this name, as with the test ad's "sled",
		// and the builder then uses the fallback.
		int icon=context.getResources().getIdentifier(ad.getIcon(), "drawable", context.getPackageName());
		Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink()));
		// Required because the activity is started from a context outside any activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification=new Notification.Builder(context, CHANNEL_ID)
			.setSmallIcon(icon!=0?icon:R.drawable.icon_wallpaper)
			.setContentTitle(ad.getTitle())
			.setContentText(ad.getText())
			.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
			.setAutoCancel(true)
			.build();
		// Post-increment: the first ad gets ID 0 and the second 1, so ads don't replace each
		// other.
		manager.notify(notificationID++, notification);
	}
}
