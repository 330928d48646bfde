/*
 * Keeps views grouped under an integer id, at most one view per exact runtime class in each group,
 * and switches their visibility. addViewToViewGroup creates the storage on first use. The
 * visibility methods read it directly, so they need at least one add beforehand. A typical call
 * shows one view of a group while hiding the rest.
 */
package com.melrato.vitadock.utils;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

public class ViewsInViewGroupsCache {

    /**
     * Created lazily by the first add.
     */
    private SparseArray<HashMap<Class<? extends View>, View>> mCache;

    public View getViewFromViewGroup(int id, Class<? extends View> viewClass) {
        View view = null;
        // Returns null when nothing is stored, including before any add.
        if (mCache != null && mCache.indexOfKey(id) > -1) {
            HashMap<Class<? extends View>, View> views = mCache.get(id);
            if (views != null && views.containsKey(viewClass)) {
                view = views.get(viewClass);
            }
        }
        return view;
    }

    public void addViewToViewGroup(int id, View view) {
        if (mCache == null) {
            mCache = new SparseArray<HashMap<Class<? extends View>, View>>();
        }
        HashMap<Class<? extends View>, View> views = mCache.get(id);
        if (views == null) {
            views = new HashMap<Class<? extends View>, View>();
            mCache.put(id, views);
        }
        // Keyed by the view's runtime class, so a second view of the same class under the same id
        // replaces the first, and a lookup by a superclass finds nothing.
        views.put(view.getClass(), view);
    }

    public void setVisible(int id, Class<? extends View> viewClass) {
        // Needs a prior add so mCache is non-null and, when the id has views, one stored under
        // exactly this class.
        HashMap<Class<? extends View>, View> views = mCache.get(id);
        if (views != null) {
            views.get(viewClass).setVisibility(View.VISIBLE);
        }
    }

    public void setGone(int id, Class<? extends View> viewClass) {
        HashMap<Class<? extends View>, View> views = mCache.get(id);
        if (views != null) {
            views.get(viewClass).setVisibility(View.GONE);
        }
    }

    /**
     * Hides every view of the id first; if the class is absent, all stay gone.
     */
    public void setVisibleByIdGoneRest(int id, Class<? extends View> viewClass) {
        HashMap<Class<? extends View>, View> views = mCache.get(id);
        setAllVisibleGone(views);
        if (views != null && views.containsKey(viewClass)) {
            views.get(viewClass).setVisibility(View.VISIBLE);
        }
    }

    public void setAllVisibleGone(int id) {
        HashMap<Class<? extends View>, View> views = mCache.get(id);
        setAllVisibleGone(views);
    }

    private void setAllVisibleGone(HashMap<Class<? extends View>, View> views) {
        if (views != null) {
            // Touches only views stored under this id; other ids keep their visibility.
            Iterator<View> iterator = views.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().setVisibility(View.GONE);
            }
        }
    }
}
