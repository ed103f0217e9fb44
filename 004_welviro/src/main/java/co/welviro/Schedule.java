/*
 * Holds a weekly on/off plan as 168 hourly bits, with Monday 00:00 as bit 0 and Sunday 23:00 as
 * bit 167. A new schedule has every hour on; setSchedule overwrites bits from a hex string, and
 * getStatus reads the bit for the current local hour.
 */
package co.welviro;

import java.util.BitSet;
import java.util.Calendar;

public class Schedule {
	
	BitSet schedule ;
	/**
	 * TransferController shuts the machine down when halt is 1 and the current hour is off.
	 */
	public int halt = 0;
	public int delay = 0;
	
	public Schedule(){
		schedule = new BitSet(24 * 7);
		System.out.println("Schedule Created");
		schedule.set(0,24 * 7);
	}
	
	
	/**
	 * Each hex digit becomes four bits, most significant first: A3 sets bits 0, 2, 6 and 7 and
	 * clears bits 1, 3, 4 and 5. Bits past the string's end keep their old values, and a non-hex
	 * character throws NumberFormatException.
	 */
	public void setSchedule(String hex_schedule ){
		for(int i = 0; i< hex_schedule.length() ; i++){
			 Integer aux = Integer.parseInt(hex_schedule.substring(i, i+1), 16);
			 String saux = String.format("%4s", Integer.toBinaryString(aux)).replace(' ', '0');
			 char[] bits = saux.toCharArray();
			 
			 for(int j = 0;j < bits.length; j++){
				 if(bits[j] == '1'){
					 schedule.set(i * 4  + j, true);
				 }else{
					 schedule.set(i * 4  + j, false);
				 }
			 }
		}
	}
	public String get_string_schedule(){
		return schedule.toString();
	}
	
	public boolean getStatus(){
		// Calendar numbers Sunday as 1, so Sunday maps to 7 and Monday to 1; Tuesday at 14:00
		// gives (2 - 1) * 24 + 14 = bit 38.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) day = 7;
		
		int hourOfWeek = (day -1) * 24 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		System.out.println("hora de la semana: " + (day - 1) * 24 + " hora del d\u00eda: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + " =  " + hourOfWeek);
		System.out.println(schedule.toString());
		System.out.println("Estado : " + schedule.get(hourOfWeek));
		return schedule.get(hourOfWeek);
		
	}
	
	

}
