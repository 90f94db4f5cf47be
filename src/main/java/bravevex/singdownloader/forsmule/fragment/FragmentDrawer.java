/*
 * onCreateView builds the drawer's list, and setUp links it to the activity's DrawerLayout and
 * toolbar. setUp has to run before any item is tapped, because the click handler closes the drawer
 * through mDrawerLayout and containerView, and only setUp sets those fields. The positions the
 * host receives follow the order of R.array.drawer_items.
 */
package bravevex.singdownloader.forsmule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import bravevex.singdownloader.forsmule.R;

/**
 * The navigation drawer: the items of R.array.drawer_items. A tap closes the drawer and reports the
 * item's position to the FragmentDrawerListener.
 */
public class FragmentDrawer extends Fragment {

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a ListView, or this cast throws ClassCastException.
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(containerView);
                // Without a listener, a tap only closes the drawer.
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(view, position);
                }
            }
        });
        return drawerList;
    }

    /**
     * Joins the drawer to the toolbar's toggle; fragmentId is this fragment's view in drawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Needs the fragment to be attached, since getActivity() returns null otherwise.
        // fragmentId must name the drawer view that closeDrawer later acts on.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // The toggle follows the drawer's movement and switches the toolbar icon between its open
        // and closed states.
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState sets the icon to match the drawer's current state, which may already be open
        // when the activity is recreated.
        drawerToggle.syncState();
    }
}
