/*
 * Shows the current time as four digit images plus a date text and a background image, all taken
 * from drawables of the package named by appPackage, inside a RelativeLayout usable in
 * RemoteViews. The constructor resolves the drawable ids once. Attaching registers a time
 * broadcast receiver and a Settings observer, and detaching unregisters them. These callbacks
 * notify the optional listeners and then either redraw through updateTime or send
 * ACTION_BROADCAST_UPDATE. time_format is the shared state that picks the 12- or 24-hour layout.
 */
package android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

@RemoteViews.RemoteView
public class TimeListenLayout extends RelativeLayout {

	/**
	 * Action of the extra-less broadcast sent after a clock change or any system settings change.
	 */
	public static final String ACTION_BROADCAST_UPDATE = "com.gionee.weather.update";
	private OnTimeTickListener mTimeTickListener;

	/**
	 * Digit drawable ids indexed by digit value; all stay 0 if the package lookup throws.
	 */
	private int[] imageIds = new int[10];
	/**
	 * Index 0 is the 24-hour background, 1 is before noon and 2 is noon onward in 12-hour mode; an
	 * entry is 0 when its drawable is not found.
	 */
	private int[] imagebgs = new int [3];

	private final String TAG = "TimeListenLayout";

	private final String appPackage = "com.gionee.weather";

	/**
	 * Keeps the receiver and observer from being registered twice or unregistered when they were
	 * never registered.
	 */
	private boolean mAttached;
	private OnTimeSettingChangeListener mTimeSettingChangeListener;
	/**
	 * Raw TIME_12_24 setting; only "24" selects the 24-hour path, and null or empty is replaced in
	 * updateTime.
	 */
	private String time_format;
	private final boolean SUPPORT_TIME_12 = true;


	/**
	 * A timezone change redraws before mCalendar is rebuilt in the new zone. A tick redraws. A
	 * manual clock change only broadcasts.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				Log.d(TAG, "Intent.ACTION_TIMEZONE_CHANGED");
				String tz = intent.getStringExtra("time-zone");
				if (mTimeSettingChangeListener != null) {
					mTimeSettingChangeListener.onTimeZoneChanged(tz);
				}
				updateTime();
				mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
			} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				mCalendar.setToNow();
				Log.d(TAG, "Intent.ACTION_TIME_TICK");
				if (mTimeTickListener != null) {
					mTimeTickListener.onTimeTick();
				}
				updateTime();
			} else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				mCalendar.setToNow();
				Log.d(TAG, "Intent.ACTION_TIME_CHANGED-->>");
				if (mTimeSettingChangeListener != null) {
					mTimeSettingChangeListener.onTimeSetChanged(mCalendar.toMillis(false));
				}

				// Re-reads the format because a clock change may come with a format change; this
				// branch broadcasts instead of calling updateTime.
				time_format = Settings.System.getString(getContext().getContentResolver(), Settings.System.TIME_12_24);
				broadcastUpdate();
			}
		}
	};

	/**
	 * Registered with descendants on all of Settings.System, so any system setting change triggers
	 * a broadcast; the Handler binds callbacks to the constructing thread.
	 */
	private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (mTimeSettingChangeListener != null) {
				String date_format = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
				time_format = Settings.System.getString(getContext().getContentResolver(), Settings.System.TIME_12_24);
				mTimeSettingChangeListener.onTimeFormatChanged(date_format);
				mTimeSettingChangeListener.onDateFormatChanged(time_format);
			}

			broadcastUpdate();
		}
	};

	/**
	 * Only feeds the millis passed to onTimeSetChanged; the display uses a fresh Time in
	 * updateTime.
	 */
	private Time mCalendar;

	public interface OnTimeSettingChangeListener {
		public void onTimeZoneChanged(String tz);
		public void onTimeSetChanged(long times);
		public void onTimeFormatChanged(String date_format);
		public void onDateFormatChanged(String time_format);

	}



	public interface OnTimeTickListener {
		public void onTimeTick();	
	}

	public TimeListenLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The two shorter constructors delegate here, so mCalendar is never null before a
		// broadcast arrives.
		mCalendar = new Time();
		Log.d(TAG, "TimeListenLayout()  >>>>>");

		try {
			time_format = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
			Resources resources = context.getPackageManager().getResourcesForApplication(appPackage);

			// Digit drawables come from the weather app; -1 marks a missing one
			for (int i = 0; i < 10; i++) {
				// getIdentifier returns 0 when the drawable is absent, which is stored as -1.
				int id = resources.getIdentifier("number_" + i + "_tahoma", "drawable", appPackage);
				if (id != 0) {
					imageIds[i] = id;
				} else {
					imageIds[i] = -1;
				}
			}

			imagebgs[0] = resources.getIdentifier("face_weather_bg", "drawable", appPackage);
			imagebgs[1] = resources.getIdentifier("face_weather_bg_am", "drawable", appPackage);
			imagebgs[2] = resources.getIdentifier("face_weather_bg_pm", "drawable", appPackage);

		} catch (PackageManager.NameNotFoundException e) {
			// On failure the id arrays keep their zero defaults.
			Log.e(TAG, appPackage + " is not exists");
		}

	}

	public TimeListenLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeListenLayout(Context context) {
		this(context, null);
	}

	public void setOnTimeSettingChangeListener(OnTimeSettingChangeListener listener) {
		mTimeSettingChangeListener = listener;
	}

	public void setOnTimeTickListener(OnTimeTickListener listener) {
		mTimeTickListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// Null permission and scheduler mean any sender is accepted and onReceive runs on the
			// main thread.
			getContext().registerReceiver(mIntentReceiver, filter, null, null);
			getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mContentObserver);
		}

		// Make sure we update to the current time
		updateTime();
		mCalendar = new Time();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			// Unregistering in the reverse order of registration also lets a later attach register
			// again.
			getContext().getContentResolver().unregisterContentObserver(mContentObserver);
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}

	private void broadcastUpdate() {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_UPDATE);
		getContext().sendBroadcast(intent);
	}

	/**
	 * Children are found by tag, so the layout must hold ImageViews tagged hour01Image,
	 * hour02Image, minute01Image, minute02Image and background_image, and a TextView tagged date.
	 */
	private synchronized void updateTime(){
		Calendar cal = Calendar.getInstance();
		String datestr = DateFormat.getDateFormat(getContext()).format(cal.getTime());

		try {
			Time now = new Time();
			now.setToNow();

			ImageView hour01Image = (ImageView) findViewWithTag("hour01Image");
			ImageView hour02Image = (ImageView) findViewWithTag("hour02Image");
			ImageView minute01Image = (ImageView) findViewWithTag("minute01Image");
			ImageView minute02Image = (ImageView) findViewWithTag("minute02Image");
			ImageView backgroundImage = (ImageView) findViewWithTag("background_image");
			TextView date = (TextView) findViewWithTag("date");

			// An unset setting falls back to the system 24-hour check.
			if (time_format == null || time_format.equals("")) {
				if(DateFormat.is24HourFormat(getContext())){
					time_format = "24";
				}else{
					time_format = "12";
				}				
			}
			
			if (hour01Image != null && hour02Image != null && minute01Image != null && minute02Image != null && date != null) {
				
				// For example, 09:05 gives digits 0, 9, 0 and 5.
				int hour01Number = now.hour / 10;
                int hour02Number = now.hour % 10;
                int minute01Number = now.minute / 10;
                int minute02Number = now.minute % 10;
				
				if (time_format.equals("24")) {
					hour01Image.setImageResource(getImageResources(hour01Number));
					hour02Image.setImageResource(getImageResources(hour02Number));
					minute01Image.setImageResource(getImageResources(minute01Number));
					minute02Image.setImageResource(getImageResources(minute02Number));
					backgroundImage.setImageResource(imagebgs[0]);
				} else {
					// For example, hour 11 takes the before-noon background and hour 12 the
					// noon-onward one.
					if (now.hour < 12) {
						backgroundImage.setImageResource(imagebgs[1]);
					} else {
						backgroundImage.setImageResource(imagebgs[2]);
					}
					// Midnight and noon both display as 12.
					if (now.hour == 0 ||(now.hour == 12) ) {
						hour01Image.setImageResource(getImageResources(1));
						hour02Image.setImageResource(getImageResources(2));
					} else {
						// For example, hour 13 gives 13 % 12 = 1, which shows as 0 and 1, and hour
						// 23 shows as 1 and 1.
						hour01Image.setImageResource(getImageResources((now.hour % 12) / 10));
						hour02Image.setImageResource(getImageResources((now.hour % 12) % 10));
					}
					minute01Image.setImageResource(getImageResources(minute01Number));
					minute02Image.setImageResource(getImageResources(minute02Number));
				}
				
				date.setText(datestr);			
			} else {
				Log.d(TAG, "some view is null");
			}


		} catch (Exception e) {
			// A tagged view of the wrong type, for example, ends here as a ClassCastException and
			// is only logged.
			Log.e(TAG, "Exception", e);
		}
	}

	private int getImageResources(int number) {

		// Callers pass only values from 0 to 9, since each is a single decimal digit.
		return imageIds[number];
	}
}
