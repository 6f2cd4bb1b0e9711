package com.android.sdk.port;

/** What the game initializes an adapter with; handed back to its InitListener. */
public class InitInfo {
}
