/*
 * Period i runs from startHour[i]:startMin[i] to endHour[i]:endMin[i]; all four arrays start
 * zeroed.
 */
package com.dordato.ipclibrary.model;

/**
 * Three night vision periods.
 */
public class ScheduleInfraledConfig {
    public int[] startHour = new int[3];
    public int[] startMin = new int[3];
    public int[] endHour = new int[3];
    public int[] endMin = new int[3];
}
