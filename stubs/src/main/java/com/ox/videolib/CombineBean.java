package com.ox.videolib;

/**
 * Stand-in for the maker's video library (com.ox.videolib, not served): one clip of a video
 * composition, its file and its length in milliseconds.
 */
public class CombineBean {
	public String file;
	public long srcDuring;
}
