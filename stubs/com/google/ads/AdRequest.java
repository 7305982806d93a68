// Stand-in for the ad library's AdRequest: the ad service cannot be had here. A request carries
// nothing.
package com.google.ads;

public class AdRequest {
}
