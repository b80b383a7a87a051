/*
 * Holds the ad settings that AdsWebService reads from XML: two switches and a nested push-ad
 * schedule. Equality and hashing cover every field, the nested schedule included. Two
 * configurations parsed from differently formatted XML therefore compare equal.
 */
package com.MelveVel.AdsService;

import java.util.Objects;

public class Configuration
{
	private boolean ownAdsEnabled;
	private boolean ownPushAdsEnabled;
	private OwnPushAdsConfiguration ownPushAdsConfiguration;

	public boolean isOwnAdsEnabled()
	{
		return ownAdsEnabled;
	}

	public boolean isOwnPushAdsEnabled()
	{
		return ownPushAdsEnabled;
	}

	public OwnPushAdsConfiguration getOwnPushAdsConfiguration()
	{
		return ownPushAdsConfiguration;
	}

	@Override
	public boolean equals(Object o)
	{
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if(!(o instanceof Configuration)) {return false;}
		Configuration c=(Configuration) o;
		// Objects.equals treats two null schedules as equal, so configurations without the nested
		// element can still match.
		return ownAdsEnabled==c.ownAdsEnabled && ownPushAdsEnabled==c.ownPushAdsEnabled && Objects.equals(ownPushAdsConfiguration, c.ownPushAdsConfiguration);
	}

	@Override
	public int hashCode()
	{
		// Objects.hash accepts a null nested schedule, so this never throws for a configuration
		// without one.
		return Objects.hash(ownAdsEnabled, ownPushAdsEnabled, ownPushAdsConfiguration);
	}

	public static class OwnPushAdsConfiguration
	{
		private int showAdsHourFrom;
		private int showAdsHourTo;
		private int adsPerDay;
		private int perediocity; // days between two plans

		public int getShowAdsHourFrom()
		{
			return showAdsHourFrom;
		}

		public int getShowAdsHourTo()
		{
			return showAdsHourTo;
		}

		public int getAdsPerDay()
		{
			return adsPerDay;
		}

		public int getPerediocity()
		{
			return perediocity;
		}

		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof OwnPushAdsConfiguration)) {return false;}
			OwnPushAdsConfiguration c=(OwnPushAdsConfiguration) o;
			// A single differing number, such as adsPerDay 3 against 4, makes whole configurations
			// unequal.
			return showAdsHourFrom==c.showAdsHourFrom && showAdsHourTo==c.showAdsHourTo && adsPerDay==c.adsPerDay && perediocity==c.perediocity;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(showAdsHourFrom, showAdsHourTo, adsPerDay, perediocity);
		}
	}
}
