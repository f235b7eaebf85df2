/*
 * Shows the running tasks from ProcessImplementation in a list, one row per task with its icon,
 * name, CPU and memory text, and a button that ends it. refreshTaskList replaces the list with
 * getRunningTasks, sorts it with the current comparator and notifies the view. Ending one task or
 * all tasks calls terminateApp and then refreshes. The list starts empty, so no rows show until
 * refreshTaskList is first called.
 */
package com.lantavia.tuneup;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavia.tuneup.core.ProcessImplementation;
import com.lantavia.tuneup.core.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessListAdapter extends BaseAdapter
{
	/**
	 * This implements a task list entry.
	 * An entry is made up by : - an image
	 *							- application title
	 *							- application subtitle and a button
	 */

	private List<Task> m_lstTasks;

	/**
	 * Shared by every row's end button, by endAllTasks and by callers of getProcInfo.
	 */
	private ProcessImplementation m_procInfo;

	private Context m_context;
	
	private String m_strFormatter;
	
	/**
	 * Applied at each refresh; memory ordering is the default.
	 */
	private Comparator<Task> m_comparator;
	
	public ProcessListAdapter(Context context)
	{
		m_context = context;
		
		m_procInfo = new ProcessImplementation((ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE), context.getPackageManager());

		m_lstTasks = new ArrayList<Task>();
		
		m_strFormatter = m_context.getString(R.string.economy_cpu_ram);

		m_comparator = new RAMComparator();
	}

	@Override
	public int getCount()
	{
		return m_lstTasks.size();
	}

	public Object getItem(int position)
	{
		return m_lstTasks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return m_lstTasks.get(position).hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Task task = m_lstTasks.get(position);

		LayoutInflater inflater = LayoutInflater.from(m_context);
		// Each call inflates a new row and does not use convertView, so no state carries over from
		// an earlier row.
		RelativeLayout CurrentView = (RelativeLayout) inflater.inflate(R.layout.taskitem, parent, false);

		ImageView imgView = (ImageView) CurrentView.findViewById(R.id.listIcon);

		imgView.setImageDrawable(task.getIcon());

		TextView txtAppTitle = (TextView) CurrentView.findViewById(R.id.appTitle);
		txtAppTitle.setText(task.getName());

		TextView txtAppInfo = (TextView) CurrentView.findViewById(R.id.appInfo);
		// Memory is divided by 1024 as a float, so a value of 3072 reaches the formatter as 3.0.
		txtAppInfo.setText(String.format(m_strFormatter, task.getCPU(), (float) task.getMemory() / 1024));

		Button btn = (Button) CurrentView.findViewById(R.id.endApp);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The row's task is captured as final, so the click ends that package and then
				// reloads and re-sorts the whole list.
				m_procInfo.terminateApp(task.getPackageName());
				refreshTaskList();
			}
		});

		return CurrentView;
	}

	public ProcessImplementation getProcInfo()
	{
		return m_procInfo;
	}
	
	public void refreshTaskList()
	{
		m_lstTasks = m_procInfo.getRunningTasks();
		Collections.sort(m_lstTasks, m_comparator);
		
		notifyDataSetChanged();
	}
	
	public void endAllTasks()
	{
		// The list stays the same during the loop because the refresh runs only after every
		// package has been terminated.
		for (int i = 0; i < m_lstTasks.size(); i++)
		{
			Task task = (Task)m_lstTasks.get(i);
		
			m_procInfo.terminateApp(task.getPackageName());
		}
		
		refreshTaskList();
	}
	
	public void setSortType(int nType)
	{
		// 1 selects CPU ordering and 2 memory ordering. Any other value leaves the current
		// comparator. The new order applies at the next refresh.
		if(nType == 1)
			m_comparator = new CPUComparator();
		else if(nType == 2)
			m_comparator = new RAMComparator();
	}
	
	private class RAMComparator implements Comparator<Task>
	{
		public int compare(Task first, Task second)
        {
	        // Returning -1 when the first value is larger sorts in descending order: tasks using
	        // 500 and 200 come out 500 first. Equal values return 0, and Collections.sort is
	        // stable, so those tasks keep their order.
	        float fRAM1 = first.getMemory();
	        float fRAM2 = second.getMemory();
        	
	        // sort in descending order of memory usage
	        if(fRAM1 > fRAM2)
	        {
	            return -1;
	        }
	        // both values are the same
	        else if(fRAM1 == fRAM2)
	        {
	            return 0;
	        }       
	        else
	        {
	            return 1;
	        }
        }
	}
	
	private class CPUComparator implements Comparator<Task>
	{
		public int compare(Task first, Task second)
		{
			// Uses the same descending rule as the memory ordering, applied to the CPU values.
			float fCPU1 = first.getCPU();
			float fCPU2 = second.getCPU();
			
			// sort in descending order of CPU usage
			if(fCPU1 > fCPU2)
			{
				return -1;
			}
			// both values are the same
			else if(fCPU1 == fCPU2)
			{
				return 0;
			}		
			else
			{
				return 1;
			}
		}
	}
}
