/*
 * Backs a list of AppItem rows, each with an icon, a label and a checkbox, and tracks which
 * package names are selected. updateItems replaces the whole list under a lock and sets check
 * states, either for all rows at once or from a '|'-separated package list read from PrefsStore.
 * getView then draws each row from the item's label, icon and checked flag. An empty update leaves
 * a single AppItem in the list, and getView shows that lone row as a loading indicator.
 */
package com.lantavia.smartbattery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavia.smartbattery.core.AppItem;
import com.lantavia.tuneup.R;

import java.util.ArrayList;
import java.util.List;

import storage.PrefsStore;

public class AppListAdapter extends BaseAdapter {

    private static final int CHECK_MODE_UNCHECK_ALL = 0;
    private static final int CHECK_MODE_CHECK_ALL = 1;

    /**
     * Guards only the body of updateItems, so two concurrent updates cannot interleave their clear
     * and refill of items; the other methods read the lists without it.
     */
    private final Object lock = new Object();

    private Context context;

    private List items;
    private int mode = 0;

    /**
     * Package names of checked rows; getSelectedPackages hands out this same list, so callers see
     * later changes to it.
     */
    List selectedPackages;

    public AppListAdapter(Context context, int mode) {
        this.context = context;
        this.items = new ArrayList();
        this.items.clear();
        selectedPackages = new ArrayList();
        selectedPackages.clear();
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the end gives null rather than throwing; getItemId likewise gives 0
        // there.
        return (i < this.items.size()) ? this.items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return (i < this.items.size() ) ? ((AppItem) this.items.get(i)).hashCode() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        AppViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from( context).inflate(R.layout.applist_item, viewGroup, false);
            viewHolder = new AppViewHolder(this);
            viewHolder.taskItem = view.findViewById(R.id.taskItem);
            viewHolder.loading = view.findViewById(R.id.taskLoading);
            viewHolder.title = (TextView) view.findViewById(R.id.appTitle);
            viewHolder.icon = (ImageView) view.findViewById(R.id.listIcon);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkToIgnore);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) view.getTag();
        }

        // The bounds check leaves a recycled view unchanged if the list shrank before this row was
        // drawn.
        if (items.size() > i) {
            AppItem item = (AppItem) items.get(i);

            // A lone item with no label is the empty-list entry from updateItems, so the row
            // content is hidden and the loading view shown instead.
            if ((item.getLabel() == null) && (items.size() == 1)) {
                viewHolder.taskItem.setVisibility(View.GONE);
                viewHolder.loading.setVisibility(View.VISIBLE);
            } else {
                viewHolder.taskItem.setVisibility(View.VISIBLE);
                viewHolder.loading.setVisibility(View.GONE);

                if (item.getIcon() != null) {
                        viewHolder.icon.setImageDrawable(item.getIcon());
                }
                viewHolder.title.setText(item.getLabel());
                viewHolder.title.setEnabled(false);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind because a recycled view may have shown
                // a different item before.
                viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(this, item, viewHolder));
                viewHolder.checkBox.setChecked(item.isChecked());
            }
        }

        return view;
    }

    // checkMode 0 unchecks all items, 1 checks all items, any other value restores the saved selection
    public boolean updateItems(List items, PrefsStore prefs, int checkMode) {
        // Returns true only when a non-empty list was installed. Empty input gives false. Any
        // exception is swallowed and also gives false.
        boolean result = false;
        try {
            synchronized (lock) {
                // Clearing first means every call replaces the list instead of appending to it.
                this.items.clear();

                // The empty case installs the placeholder.
                if (items.isEmpty()) {
                    // After this the adapter holds one item, so getCount returns 1.
                    this.items.add(new AppItem());
                    notifyDataSetChanged();
                    result = false;
                } else {
                    this.items.addAll(items);
                    String prefsKey = "";

                    if ((checkMode == CHECK_MODE_UNCHECK_ALL) ||
                            (checkMode == CHECK_MODE_CHECK_ALL)) {
                        selectedPackages.clear();
                        // With CHECK_MODE_CHECK_ALL and three items, selectedPackages receives the
                        // packages of items 2, 1, 0 in that order, because the loop runs
                        // backwards.
                        for (int i = this.items.size() - 1; i >= 0; i--) {
                            ((AppItem) this.items.get(i)).setChecked((checkMode == CHECK_MODE_CHECK_ALL));
                            if (checkMode == CHECK_MODE_CHECK_ALL) {
                                selectedPackages.add(((AppItem) this.items.get(i)).getPackageName());
                            }
                        }
                    } else {
                        // Only mode 4 names a preferences key; mode 0 and any other mode leave the
                        // key empty, so nothing is read and no row is checked here.
                        switch (mode) {
                            case 0: {
                                prefsKey = "";
                                break;
                            }
                            case 4: {
                                prefsKey = "smart.apps.ignore.list";
                                break;
                            }
                        }

                        String prefsValue = "";
                        // In this branch selectedPackages is not cleared, so any entries it
                        // already holds stay and are joined by the restored matches.
                        if (!prefsKey.equals("")) {
                            prefsValue = prefs.getString(prefsKey);
                        }
                        // Stored values of three characters or fewer are treated as having no
                        // selection.
                        if (prefsValue.length() > 3) {
                            // For example "pkg.one|pkg.two" splits into two names, and every item
                            // whose package name equals either one is checked.
                            String packageNames[] = prefsValue.split("\\|");
                            for (String packageName: packageNames) {
                                for (int i = this.items.size() - 1; i >= 0; i--) {
                                    if (packageName.equals(((AppItem) this.items.get(i)).getPackageName())) {
                                        ((AppItem) this.items.get(i)).setChecked(true);
                                        // A package already in the selection is not added
                                        // again, so repeated restores never list it twice.
                                        if (!selectedPackages.contains(packageName)) {
                                            selectedPackages.add(packageName);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Rows are redrawn only after all check states are set, so a single refresh
                    // shows the final selection.
                    notifyDataSetChanged();
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public List getSelectedPackages() {
        return selectedPackages;
    }
}
