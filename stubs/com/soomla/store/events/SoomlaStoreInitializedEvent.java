// Stand-in for Soomla's SoomlaStoreInitializedEvent.
package com.soomla.store.events;

public class SoomlaStoreInitializedEvent {
}
