/*
 * Lists the users that RealmUserUtils.getUser returns, in reverse of that order, and lets the user
 * delete entries, open a profile or add a new user. onCreate makes an empty list, then
 * onViewCreated sets up the RecyclerView and the add icon and calls loadData. loadData builds the
 * adapter with its delete and open-profile callbacks on its first run, and on later runs passes
 * the new list to the existing adapter. A delete calls loadData again to refresh the list. Adding
 * opens a dialog and passes its text field to MainActivity.handleFetchUser, so the host activity
 * must be MainActivity.
 */
package bravevex.singdownloader.forsmule.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.MainActivity;
import bravevex.singdownloader.forsmule.activity.ProfileActivity;
import bravevex.singdownloader.forsmule.adapter.UsersListAdapter;
import bravevex.singdownloader.forsmule.model.User;
import bravevex.singdownloader.forsmule.realmUtils.RealmUserUtils;

public class AddedUserFragment extends Fragment {

    private UsersListAdapter adapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * loadData replaces this field, and the adapter callbacks read it at tap time, so a tapped
     * position indexes the latest list.
     */
    private List<User> userList;
    private ImageView imgUser;
    public String name= "";
    /**
     * Android recreates fragments through this no-argument constructor, so it must stay public and
     * take no arguments.
     */
    public AddedUserFragment(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here so that clear() in the first call to loadData has an object to
        // act on.
        userList =  new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_added, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view_user);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A view made again while the fragment stays gets the adapter the fragment still holds.
        mRecyclerView.setAdapter(adapter);
        // cast obj
        imgUser = view.findViewById(R.id.img_add);

        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load dialog fetch user
                dialogFetchUser();
            }
        });
        loadData();
    }


    public void loadData() {
        // This empties the old list object, which the adapter may still hold, before the field is
        // pointed at the freshly read list.
        userList.clear();
        userList = RealmUserUtils.getUser(getActivity());
        // The list is reversed in place, so [a, b, c] from storage is shown as c, b, a.
        Collections.reverse(userList);
        // On the first call the adapter is still null, and the call at the view setup set no
        // adapter yet, so the adapter is built and attached here.
        if(adapter == null){
            adapter = new UsersListAdapter(getActivity(),userList);
            adapter.setOnItemMoreListener(new UsersListAdapter.OnItemMoreButtonClick() {
                @Override
                public void onItemClick(int position) {
                    // The user is deleted by userId, and loadData then rereads storage, so later
                    // positions match the shortened list.
                    RealmUserUtils.deleteUserById(getActivity(),userList.get(position).getUserId());
                    loadData();
                    Toast.makeText(getActivity(),R.string.deletedUser,Toast.LENGTH_LONG).show();

                }
            });
            adapter.setOnItemRecycleListener(new UsersListAdapter.OnItemRecycleClick() {
                @Override
                public void onItemClick(int position) {
                    // The name is trimmed of surrounding whitespace before it is used to open the
                    // profile screen.
                    ProfileActivity.intentToProfileActivity(getActivity(),userList.get(position).getName().trim());
                }
            });
            mRecyclerView.setAdapter(adapter);
        }else{
            // On later calls only the new list is handed over, and the callbacks set earlier stay
            // in place.
            adapter.notifyDataSetChange(userList);
        }
    }

    public void dialogFetchUser(){
        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with a null parent because the dialog supplies its own container.
        View viewAddSing = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_user, null);
        final EditText edtInput = viewAddSing.findViewById(R.id.edtPath);
        builder.setView(viewAddSing)
                .setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity)getActivity()).handleFetchUser(edtInput);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        // The dialog is shown only while the host activity is not finishing, so no window is
        // opened for a closing activity.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }
}
