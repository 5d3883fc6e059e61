/*
 * Plain stand-in for the index broker, part of the stand-in server: it keeps the registered
 * scripts as tasks and runs one with /bin/sh and the chosen argument until it exits or is stopped.
 */
package standin;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

class TaskBroker implements StandInServer.Service {
	private final Map<String, TaskSchedulerInfo> m_tasks = new LinkedHashMap<>();
	private final Map<String, Process> m_running = new HashMap<>();

	@Override
	public synchronized String call(String function, List<Element> parameters) throws Exception {
		String path = parameters.isEmpty() ? "" : parameters.get(0).getTextContent();
		Process process = m_running.get(path);
		switch (function) {
			case "listTask":
				StringBuilder sb = new StringBuilder();
				for (TaskSchedulerInfo task : m_tasks.values())
					sb.append(Runable.fieldsToXML("TASK", task)).append('\n');
				return sb.toString();
			case "registerTask":
				File script = new File(path);
				if (!script.isFile())
					throw new IllegalArgumentException("No such script file: " + path);
				TaskSchedulerInfo task = new TaskSchedulerInfo();
				task.taskName = script.getName().replaceFirst("\\.[^.]*$", "");
				task.scriptFilePathName = path;
				task.arguments = new String[] { "full", "incremental" };
				task.argumentDefault = task.arguments[0];
				m_tasks.put(path, task);
				return "";
			case "removeTask":
				task(path);
				if (process != null)
					process.destroy();
				m_tasks.remove(path);
				return "";
			case "startTask":
				task = task(path);
				if (process != null)
					throw new IllegalStateException("The task is running already: " + path);
				process = new ProcessBuilder("/bin/sh", path, parameters.get(1).getTextContent()).inheritIO().start();
				m_running.put(path, process);
				task.currentStatus = 1;
				task.lastRunTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				TaskSchedulerInfo started = task;
				process.onExit().thenRun(() -> ended(path, started));
				return "";
			case "stopTask":
				task = task(path);
				if (process == null)
					throw new IllegalStateException("The task is not running: " + path);
				task.currentStatus = 2;
				process.destroy();
				return "";
			default:
				throw StandInServer.unknown(function);
		}
	}

	private TaskSchedulerInfo task(String path) {
		TaskSchedulerInfo task = m_tasks.get(path);
		if (task == null)
			throw new IllegalArgumentException("No such task: " + path);
		return task;
	}

	private synchronized void ended(String path, TaskSchedulerInfo task) {
		m_running.remove(path);
		task.currentStatus = 0;
	}

	synchronized void stopAll() {
		for (Process process : m_running.values())
			process.destroy();
	}
}
