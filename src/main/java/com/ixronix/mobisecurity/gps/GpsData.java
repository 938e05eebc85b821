package com.ixronix.mobisecurity.gps;

/**
 * One GPS reading, as NewLocation receives it.
 */
public class GpsData {
}
