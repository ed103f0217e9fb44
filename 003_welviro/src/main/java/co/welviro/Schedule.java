/*
 * Holds a weekly on/off pattern of 168 hourly bits, all on until setSchedule overwrites them from
 * hex. getStatus reads the bit for the current hour.
 */
package co.welviro;

import java.util.BitSet;
import java.util.Calendar;

public class Schedule {
	public int halt = 0;
	public int delay = 0;
	BitSet schedule = new BitSet(168);
	
	public Schedule()
	{
		System.out.println("Schedule Created");
		schedule.set(0, 168);
	}
	
	public void setSchedule(String hexString)
	{
		for (int i=0;i < hexString.length();i++)
		{
			// Each hex digit gives four bits, most significant first: "A" is 1010, so it sets bits
			// 4i and 4i+2. Forty-two digits cover the week.
			Integer aux = Integer.parseInt(hexString.substring(i, i+1), 16);
			
			String saux = String.format("%4s", Integer.toBinaryString(aux)).replace(' ', '0');
			char[] bits = saux.toCharArray();
			for (int j=0;j < bits.length;j++)
			{
				if (bits[j] == '1') schedule.set(i*4+j,true);
				else schedule.set(i*4+j,false);
			}
		}
		
		
	}
	
	public String get_string_schedule ()
	{
		return schedule.toString();	
	}
	
	public boolean getStatus()
	{
		// Monday maps to 1 and Sunday to 7, so bit 0 is Monday 00:00; Wednesday 14:00 gives
		// (3-1)*24+14 = 62.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
		if (day == 0) day=7;
		int hourOfWeek = (day-1)*24 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		System.out.println("hora de la semana: "+(day-1)*24+" hora del día: "+Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+" =  "+hourOfWeek);
		return schedule.get(hourOfWeek);
	}

}
