package bravevex.singdownloader.forsmule.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A followed singer: the name is the site's user name. The site's API reports users by handle and
 * picture.
 */
public class User extends RealmObject {
    @PrimaryKey
    private int userId;
    @SerializedName(value = "name", alternate = "handle")
    private String name;
    @SerializedName(value = "profilePic", alternate = "pic_url")
    private String profilePic;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
