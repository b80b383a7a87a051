/*
 * Runs as an Android background service that periodically downloads an ad Configuration, keeps the
 * last one as XStream XML in private shared preferences, and schedules push-notification ads from
 * it. All timing goes through a single main-thread Handler: a configuration fetch is posted after
 * creation, and each fetch result posts the next fetch (daily on success, hourly on failure).
 * Applying a configuration calls restart(), which clears every pending callback and then, if own
 * push ads are enabled, posts a daily planning runnable that picks random display times and posts
 * one display runnable per ad. Network calls run in AsyncTasks whose results come back on the main
 * thread, so state, handler and configuration are only touched there.
 */
package com.MelveVel.AndroidAdsService.Client;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.MelveVel.AdsService.Ad;
import com.MelveVel.AdsService.Configuration;
import com.MelveVel.loc.util.Log;
import com.thoughtworks.xstream.XStream;

import java.util.Calendar;
import java.util.Date;

public class AdsService extends Service
{
	private static final String SHARED_PREFERENCES_NAME="aservice.prefs";
	private static final String SP_KEY__CONFIGURATION="configuration";
	/**
	 * 1000*60*3 = 180,000 ms, so the first fetch runs three minutes after creation.
	 */
	private static final int GET_CONFIGURATION_ON_STARTUP_DELAY=1000*60*3;
	/**
	 * 1000*60*60*24 = 86,400,000 ms, the gap between successful fetches.
	 */
	private static final int GET_CONFIGURATION_PERIOD=1000*60*60*24;
	/**
	 * 1000*60*60 = 3,600,000 ms, the wait before retrying after a failed fetch.
	 */
	private static final int GET_CONFIGURATION_RETRY_DELAY=1000*60*60;
	
	/**
	 * Null until the first fetch succeeds or a saved copy is loaded; start() and the planning
	 * runnable dereference it, so they must not run before it is set.
	 */
	private Configuration configuration;
	private Handler handler;
	/**
	 * Lets a fetch that brings nothing new skip restart() when the service is already running, so
	 * the current day's ad plan is not posted a second time.
	 */
	private EServiceState currentState=EServiceState.STOPPED;
	private AdsWebService webService;
	private XStream xstream;
	private GetConfigurationTask getConfigurationTask;
	private GetAndDisplayOwnPushAdTask getAndDisplayOwnPushAdTask;
	private AdsPushNatifications adsPushNotofications;
	
	@Override
	public void onCreate()
	{
		Log.i("ASERVICE", "----SERVICE CREATED----");
		setWebService(new AdsWebService(this, "https://ads-service.example:8080/AdsService/EntryPoint",""));
		// Reuses the web service's XStream, so configurations saved locally are written and read
		// with the same mapping used for the network data.
		setXstream(getWebService().getXstream());
		setHandler(new Handler());
		setAdsPushNotofications(new AdsPushNatifications(this));
		// Until this delayed fetch completes, no configuration is loaded and no ads are scheduled.
		postGetConfigurationTaskRunnable(GET_CONFIGURATION_ON_STARTUP_DELAY); // get from net after startup delay
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		Log.i("ASERVICE", "----SERVICE DESTROY----");
		super.onDestroy();
		// cancel(true) stops the running tasks so their onPostExecute is not called on a destroyed
		// service.
		if(getGetConfigurationTask()!=null){getGetConfigurationTask().cancel(true);}
		if(getGetAndDisplayOwnPushAdTask()!=null){getGetAndDisplayOwnPushAdTask().cancel(true);}
		// stop() removes every pending runnable, so no fetch, planning or display fires after
		// destruction.
		stop();
	}	

	
	protected void start()
	{
		Log.i("ASERVICE", "----START----");
		setCurrentState(EServiceState.STARTED);
		// Requires a non-null configuration; it is called only through restart() after a
		// configuration has been set.
		if(getConfiguration().isOwnAdsEnabled())
		{
			// Planning runs one second later, on the handler, rather than inline.
			if(getConfiguration().isOwnPushAdsEnabled()){postPlanOwnPushAdsOnDayRunnable(1000);}
		}
	}
	
	protected void stop()
	{
		Log.i("ASERVICE", "----STOP---");
		// A null token removes every callback and message on this handler, including the pending
		// configuration fetch and all planned ad displays.
		getHandler().removeCallbacksAndMessages(null);
		setCurrentState(EServiceState.STOPPED);
	}
	
	protected void restart()
	{
		// Stopping first drops the previous schedule, so start() never adds a second set of
		// planned ads on top of the old one.
		stop();
		start();
	}

	
	//----------------GET CONFIGURATION FUNCTIONS----------------

	private SharedPreferences getSharedPreferences()
	{
		return getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
	}

	private void saveConfiguration()
	{
		Configuration configuration=getConfiguration();
		if(configuration!=null)
		{
			// commit() writes synchronously; it runs on the main thread from onPostExecute.
			getSharedPreferences().edit().putString(SP_KEY__CONFIGURATION, getXstream().toXML(configuration)).commit();
		}
	}

	private Configuration getSavedConfiguration()
	{
		Configuration configuration=null;
		try
		{
			// Any exception from reading or parsing the stored XML is printed and turned into a
			// null result, which callers treat as no saved configuration.
			configuration=(Configuration) getXstream().fromXML(getSharedPreferences().getString(SP_KEY__CONFIGURATION, null));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return configuration;
	}

	protected Configuration getConfiguration()
	{
		return configuration;
	}

	protected void setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}

	protected Handler getHandler()
	{
		return handler;
	}

	protected void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	protected AdsPushNatifications getAdsPushNotofications()
	{
		return adsPushNotofications;
	}

	protected void setAdsPushNotofications(AdsPushNatifications adsPushNotofications)
	{
		this.adsPushNotofications = adsPushNotofications;
	}

	protected EServiceState getCurrentState()
	{
		return currentState;
	}

	protected void setCurrentState(EServiceState currentState)
	{
		this.currentState = currentState;
	}
	
	protected AdsWebService getWebService()
	{
		return webService;
	}

	protected void setWebService(AdsWebService webService)
	{
		this.webService = webService;
	}

	protected XStream getXstream()
	{
		return xstream;
	}

	protected void setXstream(XStream xstream)
	{
		this.xstream = xstream;
	}
	
	protected GetConfigurationTask getGetConfigurationTask()
	{
		return getConfigurationTask;
	}

	protected void setGetConfigurationTask(GetConfigurationTask getConfigurationTask)
	{
		this.getConfigurationTask = getConfigurationTask;
	}
	
	protected void postGetConfigurationTaskRunnable(long delayMilis)
	{
		// Integer division for the log only, e.g. 180,000 ms prints as 180 secs.
		Log.i("ASERVICE", "----POST GET CONFIGURATION IN "+(delayMilis/1000)+" secs");
		getHandler().postDelayed(getGetConfigurationRunnable(),delayMilis);		
	}
	
	protected void postPlanOwnPushAdsOnDayRunnable(long delayMilis)
	{
		Log.i("ASERVICE", "----POST OWN PUSHES PLANNING ON DAY IN "+(delayMilis/1000)+" secs");
		getHandler().postDelayed(getPlanOwnPushAdsOnDayRunnable(), delayMilis);
	}
	
	protected void postGetAndDsiplayOwnPushAdRunnable(long delayMilis)
	{
		Log.i("ASERVICE", "----POST GET AND DISPLAY OWN PUSH AD IN "+(delayMilis/1000)+" secs");
		getHandler().postDelayed(getGetAndDisplayOwnPushAdRunnable(), delayMilis);
	}

	protected GetAndDisplayOwnPushAdTask getGetAndDisplayOwnPushAdTask()
	{
		return getAndDisplayOwnPushAdTask;
	}

	protected void setGetAndDisplayOwnPushAdTask(GetAndDisplayOwnPushAdTask getAndDisplayOwnPushAdTask)
	{
		this.getAndDisplayOwnPushAdTask = getAndDisplayOwnPushAdTask;
	}
	
	private enum EServiceState
	{
		STOPPED, STARTED
	}

	
	
	/**
	 * Downloads the configuration off the main thread and, back on the main thread, decides
	 * whether to apply it, fall back to the saved copy, and when to fetch again.
	 */
	protected class GetConfigurationTask extends AsyncTask<Object, Object, Configuration>
	{
		@Override
		protected Configuration doInBackground(Object... params)
		{
			Log.i("ASERVICE", "----GET CONFIGURATION TASK");
			Configuration configuration=null;
			try
			{
				// Any exception, such as a network failure, leaves the result null, which
				// onPostExecute handles as a failed fetch.
				configuration = getWebService().getConfiguration();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return configuration;
		}

		@Override
		protected void onPostExecute(Configuration configuration)
		{
			// In both branches restart() runs before the next fetch is posted, because stop()
			// would otherwise remove that newly posted fetch.
			if(configuration!=null)
			{ 
				Log.i("ASERVICE", "----GET CONFIGURATION == SUCCESS");
				Configuration savedConfig=getSavedConfiguration();
				// An unchanged configuration keeps the saved instance and restarts only if not yet
				// started, so a daily refetch does not replan ads already planned for today.
				if(savedConfig!=null && configuration.equals(savedConfig))
				{
					Log.i("ASERVICE", "SAVED CONF EXISTS AND IS THE SAME"); // config is the same as old saved one
					setConfiguration(savedConfig);
					if(getCurrentState()!=EServiceState.STARTED)
					{
						restart();
					}
				}
				else
				{
					Log.i("ASERVICE", "SAVED CONFIGURATION NOT EXISTS OR NOT EQUALS NEW");
					// A new or changed configuration is stored and always triggers restart(),
					// replacing the old ad schedule.
					setConfiguration(configuration);
					saveConfiguration();
					restart();
				}
				
				//get configuration every 24h
				postGetConfigurationTaskRunnable(GET_CONFIGURATION_PERIOD);
			}
			else
			{
				// On failure the saved configuration, if any, is applied, and a retry is posted in
				// one hour.
				Log.i("ASERVICE", "----GET CONFIGURATION == FAILED");
				// not getting from net
				//try get saved configuration
				Configuration savedConfig=getSavedConfiguration();
				// With no saved copy the service stays unconfigured and only the retry remains
				// pending.
				if(savedConfig!=null)
				{
					// ok -> lets start
					Log.i("ASERVICE", "SAVED CONF EXISTS -> restart");
					setConfiguration(savedConfig);
					if(getCurrentState()!=EServiceState.STARTED)
					{
						restart();
					}
				}
				// try get from net after delay
				postGetConfigurationTaskRunnable(GET_CONFIGURATION_RETRY_DELAY);
			}
		}
	}
	
	private Runnable getConfigurationRunnable=new Runnable()
	{

		@Override
		public void run()
		{
			Log.i("ASERVICE", "----GET CONFIGURATION RUNNABLE");
			// A still-running earlier fetch is cancelled, so its onPostExecute is skipped and only
			// this newer task's result is applied.
			GetConfigurationTask t=getGetConfigurationTask();
			if(t!=null)
			{
				t.cancel(true);
			}
			t=new GetConfigurationTask();
			setGetConfigurationTask(t);
			t.execute();
		}
	
	};
	
	protected Runnable getGetConfigurationRunnable()
	{
		return getConfigurationRunnable;
	}
	
	//--------------PUSH ADS--------------
	

	
	protected class GetAndDisplayOwnPushAdTask extends AsyncTask<Object, Object, Ad>
	{

		@Override
		protected Ad doInBackground(Object... params)
		{
			Log.i("ASERVICE", "----GET AND DISPLAY OWN PSUH AD TASK");
			Ad ad=null;
			// Exceptions are swallowed and give null, in which case nothing is shown.
			try{ad=getWebService().getOwnPushAd();}catch(Exception e)
			{
			}
			return ad;
		}
		
		@Override
		protected void onPostExecute(Ad ad)
		{
			if(ad!=null){getAdsPushNotofications().showNotificationAd(ad);}
		}
	}
	
	protected Runnable getGetAndDisplayOwnPushAdRunnable()
	{
		return getAndDsiplayOwnPushAdRunnable;
	}
	
	protected Runnable getPlanOwnPushAdsOnDayRunnable()
	{
		return planOwnPushAdsOnDayRunnable;
	}
	
	private Runnable getAndDsiplayOwnPushAdRunnable=new Runnable()
	{

		@Override
		public void run()
		{
			Log.i("ASERVICE", "----GET AND DISPLAY OWN PUSH AD RUNNABLE");
			GetAndDisplayOwnPushAdTask t=getGetAndDisplayOwnPushAdTask();
			// A task still running from an earlier display slot is cancelled here, so that earlier
			// ad is not shown.
			if(t!=null){t.cancel(true);}
			t=new GetAndDisplayOwnPushAdTask();
			setGetAndDisplayOwnPushAdTask(t);
			t.execute();
		}
		
	};
	
	private Runnable planOwnPushAdsOnDayRunnable=new Runnable()
	{

		@Override
		public void run()
		{
			Log.i("ASERVICE", "----PLAN OWN PUSH ADS");
			Configuration c=getConfiguration();
			Date today=new Date();
			Date date=new Date();
			
			// date becomes today at the configured start hour, minute 0; seconds and milliseconds
			// from the current time are kept.
			date.setHours(c.getOwnPushAdsConfiguration().getShowAdsHourFrom());
			date.setMinutes(0);
			// Taking the later of window start and now means that planning run in the middle of
			// the window only uses the part that remains.
			long dateFrom=Math.max(date.getTime(), today.getTime());
			
			// Same day at the end hour, with minute 0 already set above.
			date.setHours(c.getOwnPushAdsConfiguration().getShowAdsHourTo());
			long dateTo=date.getTime();
			
			//random time
			if(dateTo>dateFrom)
			{
				// Example: window 10 to 18, now 14:30, three ads per day: each ad gets a uniformly
				// random time between 14:30 and 18:00. If now is past 18:00, dateTo is not after
				// dateFrom and no ads are posted.
				for(int i=0; i<c.getOwnPushAdsConfiguration().getAdsPerDay(); i++)
				{
					long displayActualTime=dateFrom+(long) (Math.random()*(dateTo-dateFrom));
					// Converted to a delay from the current moment, because postDelayed takes a
					// relative time.
					long displayRelativeTime=displayActualTime-(new Date().getTime());
					postGetAndDsiplayOwnPushAdRunnable(displayRelativeTime);
				}
			}
			
			//schedule plan for (x day from now)
			Calendar calendarTommorow=Calendar.getInstance();
			// Date.getYear() counts years since 1900, hence +1900; the calendar is set to 00:01
			// today.
			calendarTommorow.set(today.getYear()+1900, today.getMonth(), today.getDate(), 0, 1);
			// Periodicity counts days: with 1, planning at 14:30 reposts itself for 00:01
			// tomorrow, about 9.5 hours later.
			calendarTommorow.add(Calendar.DATE, c.getOwnPushAdsConfiguration().getPerediocity());
			long planRelativeTime=calendarTommorow.getTimeInMillis()-today.getTime();
			postPlanOwnPushAdsOnDayRunnable(planRelativeTime);
		}
		
	};
	
	

}
