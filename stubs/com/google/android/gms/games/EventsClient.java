// Stand-in for Play Games (not the real library): the code keeps one and calls nothing on it.
package com.google.android.gms.games;

public class EventsClient {
}
