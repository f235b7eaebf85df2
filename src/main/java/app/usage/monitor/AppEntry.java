/*
 * Holds one application's display and usage data: icon, label, package name, summary, a count, a
 * byte total, enabled, hidden and active flags, a priority and a quota. Setters store what they
 * are given without checks. The two constructors set up different starting states.
 */
package app.usage.monitor;

import android.graphics.drawable.Drawable;

/**
 * Application entry.
 * Stores all information about one app.
 */
public class AppEntry
{
	private Drawable icon;
	private String label;
	private String packageName;
	private String summary;
	private int count;
	private long bytes;
	private boolean enabled;
	private int priority;
    private boolean hidden;
    private boolean active;
    private long quota;

	/**
	 * Starts enabled, with priority 3 and empty strings, so the string getters return "" and never
	 * null unless a setter is passed null.
	 */
	public AppEntry()
	{
		enabled = true;
		label = "";
		summary = "";
		packageName = "";
        priority = 3;
	}

    /**
     * Unlike the no-argument constructor, this one leaves enabled at false. It is the only way to
     * set active, because the class has no setter for it.
     */
    public AppEntry(boolean active, int count)
    {
        this.active = active;
        this.count = count;

        label = "";
        summary = "";
        packageName = "";
        priority = 3;
    }
	
	public Drawable getIcon()
	{
		return icon;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public String getSummary()
	{
		return summary;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public long getBytes()
	{
		return bytes;
	}

    public boolean isEnabled()
    {
        return enabled;
    }
	
	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void setBytes(long bytes)
	{
		this.bytes = bytes;
	}

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setQuota(long quota)
    {
        this.quota = quota;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isActive()
    {
        return active;
    }

    public long getQuota()
    {
        return quota;
    }
}
