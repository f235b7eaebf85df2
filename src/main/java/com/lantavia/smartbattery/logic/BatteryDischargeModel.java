/*
 * Estimates remaining battery time. computeDischargeTime starts from the battery percent times
 * baseFactor. For each setting key the source returns a non-null value for, it multiplies the
 * estimate by the factor applyFactor picks for that key and value. toTimeOfDay treats the result
 * as minutes and splits it into days, hours and minutes, and compareTimes orders two such
 * TimeOfDay values by their total minutes. Example: 50 percent gives 1500, and key 0 with value 1
 * gives 1275, which is 0 days, 21 hours and 15 minutes.
 */
package com.lantavia.smartbattery.logic;

public class BatteryDischargeModel {

	/**
	 * Each value from the source must be null or an Integer. Null skips that key, and any other
	 * type fails with a ClassCastException at the cast.
	 */
	public TimeOfDay computeDischargeTime(int batteryPercent, BatterySettings.SettingSource source) {

		double batteryTimeUnits = scaleBase( batteryPercent);

		// settings are applied in this fixed order
		Object value = source.getValue(0);
		if( value != null)
			batteryTimeUnits = applyFactor(0, (Integer)value, batteryTimeUnits);

		value = source.getValue(2);
		if( value != null)
			batteryTimeUnits = applyFactor(2, (Integer)value, batteryTimeUnits);

		value = source.getValue(3);
		if( value != null)
			batteryTimeUnits = applyFactor(3, (Integer)value, batteryTimeUnits);

		value = source.getValue(40);
		if( value != null)
			batteryTimeUnits = applyFactor(40, (Integer)value, batteryTimeUnits);

		value = source.getValue(10);
		if( value != null)
			batteryTimeUnits = applyFactor(10, (Integer)value, batteryTimeUnits);

		value = source.getValue(9);
		if( value != null)
			batteryTimeUnits = applyFactor(9, (Integer)value, batteryTimeUnits);

		value = source.getValue(5);
		if( value != null)
			batteryTimeUnits = applyFactor(5, (Integer)value, batteryTimeUnits);

		value = source.getValue(4);
		if( value != null)
			batteryTimeUnits = applyFactor(4, (Integer)value, batteryTimeUnits);

		value = source.getValue(1);
		if( value != null)
			batteryTimeUnits = applyFactor(1, (Integer)value, batteryTimeUnits);

		value = source.getValue(12);
		if( value != null)
			batteryTimeUnits = applyFactor(12, (Integer)value, batteryTimeUnits);

		return toTimeOfDay(batteryTimeUnits);
	}

	/**
	 * Compares two different TimeOfDay Objects chronologically.
	 *
	 * @param currentTime
	 * @param newTime
	 * @return 0 if times are equal, 1 if currentTime is higher and 2 if newTime is higher
	 */
	public int compareTimes(TimeOfDay currentTime, TimeOfDay newTime){
		// Both times are flattened to minutes so that days, hours and minutes compare as one
		// number; for example 1 day, 2 hours and 5 minutes becomes 1440 + 120 + 5 = 1565.
		int result = 0;
		int currentMinutes = currentTime.getDays() * 60 * 24 + currentTime.getHours() * 60 + currentTime.getMinutes();
		int newMinutes = newTime.getDays() * 60 * 24 + newTime.getHours() * 60 + newTime.getMinutes();

		if( currentMinutes != newMinutes){
			if( currentMinutes > newMinutes){
				result = 1;
			}
			else{
				if( currentMinutes < newMinutes)
					result = 2;
			}
		}
		return result;
	}
	
	
	/**
	 * Fractions of a minute are dropped because each step casts to int before dividing. Example:
	 * 3000 gives 3000 / 60 / 24 = 2 days, then (3000 - 2880) / 60 = 2 hours, then 120 - 120 = 0
	 * minutes.
	 */
	public TimeOfDay toTimeOfDay(double batteryTimeUnits){
		TimeOfDay timeOfDay = new TimeOfDay(this);

		timeOfDay.setDays( (int) batteryTimeUnits / 60 / 24);
		timeOfDay.setHours( (int) (batteryTimeUnits - timeOfDay.getDays() * 60 * 24) / 60);
		// Minutes are what is left after removing whole days and whole hours, so they stay in 0 to
		// 59 for non-negative input.
		timeOfDay.setMinutes( (int) (batteryTimeUnits - timeOfDay.getDays() * 60 * 24) - timeOfDay.getHours() * 60);

		return timeOfDay;
	}

	/**
	 * Estimate units per battery percent. At the default of 30, a full battery starts at 3000,
	 * which toTimeOfDay shows as 2 days and 2 hours. The field is public and mutable, so changing
	 * it rescales every later estimate.
	 */
	public int baseFactor = 30;
	
	public double scaleBase(int batteryPercent){
		return baseFactor  * batteryPercent;
	}

	// scales the estimate by the factor that belongs to the given setting value
	public double applyFactor( int batteryField, int fieldValue, double batteryTimeUnits){

		// Keys with no case fall to default, and within a case any value not tested leaves the
		// estimate unchanged, so the method returns its input whenever nothing matches.
		switch( batteryField){
			case 0:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.85;
				}
			}
			break;

			case 1:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.97;
				}
			}
			break;

			case 2:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.90;
				}
			}
			break;

			case 3:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.95;
				}
			}
			break;

			case 5:{
				if( fieldValue == 1){
					// Only reached when fieldValue is 1, so the factor works out to 1.0 - 0.001 =
					// 0.999.
					batteryTimeUnits *= 1.0 - 0.001 * fieldValue;
				}
			}
			break;

			case 4:{
				//applying based on custom values; 0 is a screen that never times out

				if( fieldValue == 0){
					// Value 0 and any value above 1800000 both cut the estimate to 80 percent.
					// Other values must match exactly: 15000, and any unlisted value such as
					// 45000, leave the estimate unchanged.
					batteryTimeUnits *= 0.80;
				}else
				if( fieldValue == 15000){

				}else
				if( fieldValue == 30000){
					batteryTimeUnits *= 0.997;
				}else
				if( fieldValue == 60000){
					batteryTimeUnits *= 0.995;
				}else
				if( fieldValue == 120000){
					batteryTimeUnits *= 0.99;
				}else
				if( fieldValue == 300000){
					batteryTimeUnits *= 0.975;
				}else
				if( fieldValue == 600000){
					batteryTimeUnits *= 0.95;
				}else
				if( fieldValue == 1800000){
					batteryTimeUnits *= 0.90;
				}else
				if( fieldValue > 1800000){
					batteryTimeUnits *= 0.80;
				}
			}
			break;

			case 9:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.98;
				}
			}
			break;

			case 10:{
				//applying based on custom values
				
				if( fieldValue == 0){
					
				}else
				if( fieldValue == 1){
					// Value 0 leaves the estimate unchanged, 1 and 2 cut it by 3 and 4 percent,
					// and other values are ignored.
					batteryTimeUnits *= 0.97;
				}else
				if( fieldValue == 2){
					batteryTimeUnits *= 0.96;
				}
			}
			break;

			case 12:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.90;
				}
			}
			break;

			case 14:{
				if( fieldValue == 2){
					batteryTimeUnits *= 0.85;
				}else
				if( fieldValue == 3){
					batteryTimeUnits *= 0.95;
				}
			}
			break;

			case 15:{
				if( fieldValue == 2){
					batteryTimeUnits *= 0.90;
				}else
				if( fieldValue == 3){
					batteryTimeUnits *= 0.95;
				}
			}
			break;

			case 16:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.99;
				}else
				if( fieldValue == 2){
					batteryTimeUnits *= 0.95;
				}else
				if( fieldValue == 3){
					batteryTimeUnits *= 0.99;
				}
			}
			break;

			case 17:{
				if( fieldValue == 0){
					batteryTimeUnits *= 0.98;
				}else
				if( fieldValue == 1){
					batteryTimeUnits *= 0.99;
				}else
				if( fieldValue == 2){
					batteryTimeUnits *= 0.98;
				}else
				if( fieldValue == 3){
					batteryTimeUnits *= 0.99;
				}
			}
			break;

			case 18:{
				if( fieldValue == 0){
					batteryTimeUnits *= 0.98;
				}else
				if( fieldValue == 1){
					batteryTimeUnits *= 0.99;
				}else
				if( fieldValue == 2){
					batteryTimeUnits *= 0.98;
				}else
				if( fieldValue == 3){
					batteryTimeUnits *= 0.99;
				}
			}
			break;

			case 19:{
				if( fieldValue == 2){
					batteryTimeUnits *= 0.97;
				}else
				if( fieldValue == 3){
					batteryTimeUnits *= 0.98;
				}
			}
			break;

			case 40:{
				if( fieldValue == 1){
					batteryTimeUnits *= 0.97;
				}
			}
			break;

			default:
				break;
		
		}
		
		return batteryTimeUnits;
	}

}
