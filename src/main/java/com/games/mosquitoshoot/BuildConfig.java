package com.games.mosquitoshoot;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
