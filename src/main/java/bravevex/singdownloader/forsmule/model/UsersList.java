package bravevex.singdownloader.forsmule.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the users a search found. next_offset is the offset of the next page, or -1 on the
 * last page.
 */
public class UsersList {
    @SerializedName("list")
    private List<User> listUser = new ArrayList<>();
    private int next_offset;

    public List<User> getListUser() {
        return listUser;
    }

    public int getNext_offset() {
        return next_offset;
    }

    public void setNext_offset(int next_offset) {
        this.next_offset = next_offset;
    }
}
