/*
 * Empty marker base class that DataEvent extends.
 */
package com.valbevan.rebate.event;

public class BaseStickyEvent {
}
