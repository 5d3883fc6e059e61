/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.indexmanager.indexbroker.api;

/** One task of the index broker: a script run with one of its arguments. */
public class TaskSchedulerInfo {
	public String taskName = "";
	public String scriptFilePathName = "";
	public String argumentDefault = "";
	public String[] arguments = new String[0];
	/** 0 wait, 1 running, 2 stopping. */
	public int currentStatus;
	public long progressMaximum;
	/** 0 manual, 1 registered, 2 fixed time, 16 periodic. */
	public int scheduleType;
	public String scheduleDateTime = "";
	/** In milliseconds. */
	public long schedulePeriod;
	public String nextRunTime = "";
	public String lastRunTime = "";
}
