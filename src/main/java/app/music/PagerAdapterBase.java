package app.music;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a PagerContainer. With a FragmentManagerCompat each page is the fragment
 * getItem returns, added once and kept; the fragment of the shown page gets the options menu and
 * is told when it shows or is left.
 */
public abstract class PagerAdapterBase {
    /** getItemPosition's answer for a page that stays where it is. */
    public static final int POSITION_UNCHANGED = -1;
    /** getItemPosition's answer for a page that must be rebuilt. */
    public static final int POSITION_NONE = -2;

    private final FragmentManagerCompat fragmentManager;
    private final SparseArray<FragmentBase> fragments = new SparseArray<FragmentBase>();
    private Object primaryItem;
    PagerContainer attachedPager;

    public PagerAdapterBase() {
        this(null);
    }

    public PagerAdapterBase(FragmentManagerCompat fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract int getCount();

    /** The fragment of a page, for adapters made with a FragmentManagerCompat. */
    public FragmentBase getItem(int position) {
        return null;
    }

    public String getPageTitle(int position) {
        return null;
    }

    public int getItemPosition() {
        return POSITION_UNCHANGED;
    }

    public boolean isViewFromObject(View view, Object object) {
        if (object instanceof FragmentBase) {
            return ((FragmentBase) object).getView() == view;
        }
        return view == object;
    }

    /** Adds the page's fragment to the container, creating it the first time only. */
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentBase fragment = fragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            fragments.put(position, fragment);
            fragmentManager.add(fragment, container);
            fragment.menuVisible = false;
        } else if (fragment.getView() != null && fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment;
    }

    public void destroyItem(PagerContainer container, int position, Object object) {
        if (object instanceof FragmentBase) {
            container.removeView(((FragmentBase) object).getView());
        }
    }

    /** Called by the pager with the page now shown. */
    public void setPrimaryItem(PagerContainer container, int position, Object object) {
        if (object == primaryItem) {
            return;
        }
        Object left = primaryItem;
        primaryItem = object;
        if (left instanceof FragmentBase) {
            ((FragmentBase) left).menuVisible = false;
            if (left instanceof AppFragment) {
                ((AppFragment) left).onVisibilityChanged(false);
            }
        }
        if (object instanceof FragmentBase) {
            ((FragmentBase) object).menuVisible = true;
            if (object instanceof AppFragment) {
                ((AppFragment) object).onVisibilityChanged(true);
            }
        }
        if (fragmentManager != null) {
            fragmentManager.activity.invalidateOptionsMenu();
        }
    }

    /** Asks the pager to recheck its pages against the adapter. */
    public void notifyDataSetChanged() {
        if (attachedPager != null) {
            attachedPager.dataSetChanged();
        }
    }
}
