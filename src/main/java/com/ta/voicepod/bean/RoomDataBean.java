/*
 * Empty data class with no fields or methods.
 */
package com.ta.voicepod.bean;

public class RoomDataBean {
}
