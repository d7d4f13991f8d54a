package com.ellavel.ad;

import com.ellavel.entity.Listitem;

import java.util.ArrayList;

/**
 * Stand-in for the ad service (stubs/, not the ad SDK). It serves no ads: addHomeAd returns null
 * unless a test has put ads into {@link #ads} itself.
 */
public class ClientShowAd {
	public static ArrayList<Listitem> ads;

	public static ArrayList<Listitem> addHomeAd() {
		return ads;
	}
}
