/*
 * Checks Schedule's hex encoding of the 168 hours of a week, four hours to a digit with the most
 * significant bit first. It also checks that getStatus reads the bit for the current hour, counted
 * from Monday 00:00.
 */
package co.welviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ScheduleTest {

	/** 42 hex digits, every hour set to on, but the given hour set to !on. */
	private static String allBut(int hour, boolean on) {
		char[] digits = new char[42];
		Arrays.fill(digits, on ? 'F' : '0');
		// For hour 6: 6 % 4 = 2, so bit = 8 >> 2 = 2, placed in digit 6 / 4 = 1.
		int bit = 8 >> (hour % 4);
		// For on, 15 - bit clears just that bit, so with bit 2 the digit becomes D; for off, the
		// digit holds only that bit.
		digits[hour / 4] = Character.toUpperCase(Character.forDigit(on ? 15 - bit : bit, 16));
		return new String(digits);
	}

	@Test
	void hexDigitsSetFourHoursMostSignificantFirst() {
		Schedule schedule = new Schedule();
		schedule.setSchedule("0C");

		assertEquals("{4, 5}", schedule.schedule.get(0, 8).toString());
		assertTrue(schedule.schedule.get(8), "hours past the string keep their value");
		// 168 hours, less 4 cleared by the 0 and 2 cleared by the C, leaves 162.
		assertEquals(162, schedule.schedule.cardinality());
	}

	@Test
	void statusIsTheBitOfTheCurrentHourOfTheWeek() {
		LocalDateTime now = LocalDateTime.now();
		// getDayOfWeek is 1 for Monday, so Monday covers hours 0 to 23 and Sunday covers 144 to
		// 167.
		int hour = (now.getDayOfWeek().getValue() - 1) * 24 + now.getHour();
		Schedule onlyNow = new Schedule();
		onlyNow.setSchedule(allBut(hour, false));
		Schedule allButNow = new Schedule();
		allButNow.setSchedule(allBut(hour, true));

		assertTrue(onlyNow.getStatus());
		assertFalse(allButNow.getStatus());
	}
}
