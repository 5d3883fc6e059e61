/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.indexmanager.indexbroker.api;

import com.syrovia.WorkDefine.Runable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Registers, runs and stops the index broker's tasks, each named by its script's path. */
public class IndexBrokerCommander extends Runable {
	public TaskSchedulerInfo[] listTask() {
		Element reply = send(request("listTask"));
		if (reply == null)
			return null;
		List<TaskSchedulerInfo> tasks = new ArrayList<>();
		for (Element task : children(reply, "TASK"))
			tasks.add(fieldsFromXML(task, new TaskSchedulerInfo()));
		return tasks.toArray(new TaskSchedulerInfo[0]);
	}

	public boolean registerTask(String scriptPath) {
		return call("registerTask", esc(scriptPath));
	}

	public boolean removeTask(String scriptPath) {
		return call("removeTask", esc(scriptPath));
	}

	public boolean startTask(String scriptPath, String argument) {
		return call("startTask", esc(scriptPath), esc(argument));
	}

	public boolean stopTask(String scriptPath) {
		return call("stopTask", esc(scriptPath));
	}
}
