/*
 * Backs a list view of issues, keeping from each list passed to setIssues only the issues whose
 * status is above 1. Each row shows the issue's title and text, and fixable issues get a button
 * that calls fix and then tells the parent handler that the status changed, leaving the handler to
 * supply a fresh list.
 */
package com.lantavia.tuneup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavia.tuneup.core.Issues;

import java.util.ArrayList;

/**
 * @brief The list of issues adapter
 * */
public class IssuesListAdapter extends BaseAdapter
{
    /**
     * A filtered copy owned by the adapter; the caller's list is never kept.
     */
    private ArrayList<Issues.Issue> m_lstIssues;   ///< The list of issues
    private Context m_pContext;                    ///< This is the activity context
    private Issues.Handler m_pHandler;             ///< This is the parent status handler
    
    /**
     * @brief Creates the adapter
     * @param pContext the activity context
     * @param pHandler the parent status handler
     * */
    public IssuesListAdapter(Context pContext, Issues.Handler pHandler)
    {
        m_lstIssues = new ArrayList<Issues.Issue>();
        m_pContext = pContext;
        m_pHandler = pHandler;
    }

    @Override
    public int getCount() 
    {
        return m_lstIssues.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_lstIssues.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        // Ids come from hashCode, so two issues may share an id.
        return m_lstIssues.get(position).hashCode();
    }

    @Override
    public View getView(int pos, View vConvert, ViewGroup parent) 
    {
        final Issues.Issue issue = m_lstIssues.get(pos);
        LayoutInflater inflater = LayoutInflater.from(m_pContext);
        // A new row is inflated on every call; vConvert is not reused.
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.issueitem, parent, false);

        TextView textView = (TextView)layout.findViewById(R.id.appTitle);
        textView.setText(issue.getTitle());

        TextView textView1 = (TextView)layout.findViewById(R.id.appInfo);
        textView1.setText(issue.getText());

        Button button = (Button)layout.findViewById(R.id.endApp);
        // Non-fixable issues get no button at all.
        if (issue.isFixable() == true)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    issue.fix();
                    // The adapter's own list is not changed here; the handler is expected to
                    // recompute the issues and call setIssues again.
                    m_pHandler.onStatusChanged();
                }
            });
        }
        else
            button.setVisibility(View.GONE);

        return layout;
    }

    /**
     * @brief Sets the list of issues
     * @param lstIssues the warning list
     * */
    public void setIssues(ArrayList<Issues.Issue> lstIssues)
    {
        m_lstIssues.clear();
        for (int i = 0; i < lstIssues.size(); ++i)
        {
            Issues.Issue issue = lstIssues.get(i);
            // Only statuses above 1 are kept; for issues with statuses 0, 1, 2 and 3, two rows
            // remain.
            if (issue.getStatus() > 1)
                m_lstIssues.add(issue);
        }

        // Tells the attached list view to redraw from the new contents.
        notifyDataSetChanged();
    }
}
