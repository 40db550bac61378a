// Stand-in for Soomla's BillingSupportedEvent.
package com.soomla.store.events;

public class BillingSupportedEvent {
}
