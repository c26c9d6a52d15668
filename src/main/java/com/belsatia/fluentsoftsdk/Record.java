package com.belsatia.fluentsoftsdk;

/**
 * What the speech engine's udtsid call is handed for its recording.
 */
public class Record {
}
