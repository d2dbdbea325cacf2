/*
 * Builds one fixed lookup table, filled by a static initializer when the class is first
 * initialized, that maps launcher activities published under alternate or vendor package names to
 * the stock Android component for the same kind of app, such as messaging, contacts, dialer,
 * calendar, clock, camera, music, gallery, email and voice dialing. Several keys share one value,
 * so the table is many-to-one and only answers in the key-to-value direction. Lookups rely on
 * ComponentName equality, which compares package and class together, so an entry matches only when
 * both strings agree exactly, case included.
 */
package com.rennolix.openhome6.theme;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state; everything lives in the static map.
 */
public class Htc {
	/**
	 * Key is the activity found on the device, value the stock component it stands for; get
	 * returns null for any component not listed.
	 */
	public final static Map<ComponentName, ComponentName> HTC = new HashMap<ComponentName, ComponentName>();

	static {
		// Sms
		HTC.put(new ComponentName("com.motorola.blur.conversations", "com.motorola.blur.conversations.ui.ConversationList"), new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"));
		// Both messaging list activities in this group resolve to the same com.android.mms
		// ConversationList target.
		HTC.put(new ComponentName("com.sonyericsson.conversations", "com.sonyericsson.conversations.ui.ConversationListActivity"), new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"));
		// Contacts
		HTC.put(new ComponentName("com.android.htccontacts", "com.android.htccontacts.HtcContactActivity"), new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"));
		// Key and value share the package com.android.contacts and differ only in class, which is
		// why the key must include the class name and not just the package.
		HTC.put(new ComponentName("com.android.contacts", "com.sec.android.app.contacts.PhoneBookTopMenuActivity"), new ComponentName("com.android.contacts",
				"com.android.contacts.DialtactsContactsEntryActivity"));
		// Contacts entries all point at DialtactsContactsEntryActivity, whose class converted the
		// AppFilter.parse way gives com_android_contacts_dialtactscontactsentryactivity, a key of
		// GoLauncherTheme's default icon mapping.
		HTC.put(new ComponentName("com.motorola.blur.contacts", "com.motorola.blur.contacts.ViewIdentitiesFacetActivity"), new ComponentName("com.android.contacts",
				"com.android.contacts.DialtactsContactsEntryActivity"));
		// This package appears again among the dialer entries with a different class, so one
		// package can feed two categories.
		HTC.put(new ComponentName("com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.SocialPhonebookActivity"), new ComponentName("com.android.contacts",
				"com.android.contacts.DialtactsContactsEntryActivity"));
		// Dial
		HTC.put(new ComponentName("com.android.htccontacts", "com.android.htccontacts.HtcDialer"), new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"));
		// Dialer entries target DialtactsActivity, a different class in the same
		// com.android.contacts package as the contacts target, so dialer and contacts stay
		// distinct after mapping.
		HTC.put(new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer"), new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"));
		HTC.put(new ComponentName("com.sec.android.app.dialertab", "com.sec.android.app.dialertab.DialerTabActivity"), new ComponentName("com.android.contacts",
				"com.android.contacts.DialtactsActivity"));
		// Its class name resembles the contacts target, but the entry maps to the dialer target,
		// as the pairing here defines.
		HTC.put(new ComponentName("com.motorola.dialer", "com.motorola.dialer.DialtactsContactsEntryActivity"), new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"));
		HTC.put(new ComponentName("com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.DialerEntryActivity"), new ComponentName("com.android.contacts",
				"com.android.contacts.DialtactsActivity"));
		// Calendar
		HTC.put(new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity"), new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
		// Only the package differs from the target; the class string
		// com.android.calendar.LaunchActivity is identical on both sides.
		HTC.put(new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"), new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));

		// Clock
		HTC.put(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock"));
		// Every clock variant converges on com.android.alarmclock AlarmClock, including the key
		// from the com.android.deskclock package.
		HTC.put(new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"), new ComponentName("com.android.alarmclock",
				"com.android.alarmclock.AlarmClock"));
		HTC.put(new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"), new ComponentName("com.android.alarmclock",
				"com.android.alarmclock.AlarmClock"));
		HTC.put(new ComponentName("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"), new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock"));
		// Same class as the com.android.deskclock key but under another package, so it needs its
		// own entry.
		HTC.put(new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"), new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock"));
		// Settings
		HTC.put(new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings"), new ComponentName("com.android.settings", "com.android.settings.Settings"));
		// Camera
		HTC.put(new ComponentName("com.android.camera", "com.android.camera.CameraEntry"), new ComponentName("com.android.camera", "com.android.camera.Camera"));
		// Camera variants all resolve to com.android.camera Camera, converted as
		// com_android_camera_camera in the default icon mapping.
		HTC.put(new ComponentName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera"), new ComponentName("com.android.camera", "com.android.camera.Camera"));
		HTC.put(new ComponentName("com.motorola.Camera", "com.motorola.Camera.Camera"), new ComponentName("com.android.camera", "com.android.camera.Camera"));
		// Only the package differs from the target; the class string is the same.
		HTC.put(new ComponentName("com.google.android.camera", "com.android.camera.Camera"), new ComponentName("com.android.camera", "com.android.camera.Camera"));
		HTC.put(new ComponentName("com.sonyericsson.android.camera", "com.sonyericsson.android.camera.CameraActivity"), new ComponentName("com.android.camera",
				"com.android.camera.Camera"));
		// Music
		HTC.put(new ComponentName("com.htc.music", "com.htc.music.HtcMusic"), new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"));
		// The class equals the target's class, so this entry swaps the package alone.
		HTC.put(new ComponentName("com.google.android.music", "com.android.music.MusicBrowserActivity"), new ComponentName("com.android.music",
				"com.android.music.MusicBrowserActivity"));
		HTC.put(new ComponentName("com.sec.android.app.music", "com.sec.android.app.music.list.activity.MpMainTabActivity"), new ComponentName("com.android.music",
				"com.android.music.MusicBrowserActivity"));
		// Key package equals the target package; only the class part is rewritten.
		HTC.put(new ComponentName("com.android.music", "com.android.music.list.activity.MpMainTabActivity"), new ComponentName("com.android.music",
				"com.android.music.MusicBrowserActivity"));
		// GalleryPicker
		HTC.put(new ComponentName("com.android.gallery", "com.android.camera.GalleryPicker"), new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"));
		// Gallery variants resolve to com.android.camera GalleryPicker, which converts to
		// com_android_camera_gallerypicker in the default icon mapping.
		HTC.put(new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery"), new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"));
		HTC.put(new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity"), new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"));
		HTC.put(new ComponentName("com.motorola.gallery", "com.motorola.gallery.TopScreen"), new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"));
		// Same class as the com.cooliris.media key under a different package, so it must be listed
		// separately.
		HTC.put(new ComponentName("com.google.android.gallery3d", "com.cooliris.media.Gallery"), new ComponentName("com.android.camera", "com.android.camera.GalleryPicker"));

		// Calculator
		HTC.put(new ComponentName("com.sec.android.app.calculator", "com.sec.android.app.calculator.Calculator"), new ComponentName("com.android.calculator2",
				"com.android.calculator2.Calculator"));

		// Email
		HTC.put(new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab"), new ComponentName("com.android.email", "com.android.email.activity.Welcome"));
		// Second activity from the same mail package; each class needs its own key.
		HTC.put(new ComponentName("com.htc.android.mail", "com.htc.android.mail.Mail"), new ComponentName("com.android.email", "com.android.email.activity.Welcome"));
		HTC.put(new ComponentName("com.motorola.blur.email", "com.motorola.blur.email.mailbox.MailListActivity"), new ComponentName("com.android.email", "com.android.email.activity.Welcome"));
		// Only the package differs from the target component.
		HTC.put(new ComponentName("com.google.android.email", "com.android.email.activity.Welcome"), new ComponentName("com.android.email", "com.android.email.activity.Welcome"));

		// Camcorder
		HTC.put(new ComponentName("com.android.camera", "com.android.camera.CamcorderEntry"), new ComponentName("com.android.camera", "com.android.camera.VideoCamera"));
		// Camcorder entries target VideoCamera, a different class from the camera target, so two
		// keys from one package can reach different components.
		HTC.put(new ComponentName("com.motorola.Camera", "com.motorola.Camera.Camcorder"), new ComponentName("com.android.camera", "com.android.camera.VideoCamera"));
		// voice
		HTC.put(new ComponentName("com.nuance.android.vsuite.vsuiteapp", "com.nuance.android.vsuite.vsuiteapp.VSuiteStartSession"), new ComponentName("com.android.voicedialer",
				"com.android.voicedialer.VoiceDialerActivity"));
	}

}
