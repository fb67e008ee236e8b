package com.privenex.batmax.events;

/**
 * Posted sticky on EventBus after each change of the exception list.
 */
public class ExceptionListChangeddEvent {
}
