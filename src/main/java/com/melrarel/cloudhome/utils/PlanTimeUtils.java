package com.melrarel.cloudhome.utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A day's plan is a long whose low 48 bits are its half-hours, least significant first: bit 0 is
 * 00:00-00:30, bit 47 is 23:30-24:00 (the form PeriodTimeView draws). The screens go from bits to
 * "HH:mm" start/end pairs (transformAlertPlanTime), from those to half-hour steps 0..48
 * (convertTimeRapToIntArray), multiply the steps by 30 and pack the minute pairs back into bits
 * (transformLong).
 */
public class PlanTimeUtils {

    /**
     * Start/end pairs in minutes of the day, each [start, end), to the 48-bit plan. Overlapping
     * pairs simply cover the same half-hours.
     */
    public static long transformLong(int[] minutes) {
        long plan = 0;
        for (int i = 0; i + 1 < minutes.length; i += 2) {
            for (int slot = minutes[i] / 30; slot < minutes[i + 1] / 30 && slot < 48; slot++) {
                plan |= 1L << slot;
            }
        }
        return plan;
    }

    /**
     * Each run of set half-hours as a start and an end "HH:mm"; a run up to the end of the day
     * ends at "24:00". 0 gives an empty list.
     */
    public static ArrayList<String> transformAlertPlanTime(long plan) {
        ArrayList<String> times = new ArrayList<>();
        int slot = 0;
        while (slot < 48) {
            if ((plan >> slot & 1) == 0) {
                slot++;
                continue;
            }
            int start = slot;
            while (slot < 48 && (plan >> slot & 1) == 1) {
                slot++;
            }
            times.add(slotTime(start));
            times.add(slotTime(slot));
        }
        return times;
    }

    /**
     * "HH:mm" to its half-hour step: "08:30" gives 17, "24:00" gives 48.
     */
    public static ArrayList<Integer> convertTimeRapToIntArray(String[] times) {
        ArrayList<Integer> steps = new ArrayList<>();
        for (String time : times) {
            String[] hm = time.split(":");
            steps.add((Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim())) / 30);
        }
        return steps;
    }

    private static String slotTime(int slot) {
        return String.format(Locale.US, "%02d:%02d", slot / 2, slot % 2 * 30);
    }
}
