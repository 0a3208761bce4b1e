/*
 * Holds a user profile bound by Gson from server JSON, and mirrors the logged-in user to and from
 * Config. login writes the fields into Config, logged rebuilds a User from those values, and
 * isAuth compares this id with the stored one. Id, hangs and score pass through Config as text, so
 * logged parses them back.
 */
package com.talvetor.hangapp.models;

import com.talvetor.hangapp.Config;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User received from the server. The logged-in user is also kept in Config: login writes it there
 * and logged reads it back.
 */
public class User implements Serializable {

    @SerializedName("id") private int id;
    @SerializedName("nickname") private String nickname;
    @SerializedName("name") private String name;
    @SerializedName("surname") private String surname;
    @SerializedName("email") private String email;
    @SerializedName("avatar") private String avatar;
    @SerializedName("apiKey") private String apiKey;
    @SerializedName("hangs") private int hangs;
    @SerializedName("score") private float score;
    @SerializedName("followers") private int followers;
    @SerializedName("followed") private int followed;
    @SerializedName("views") private int views;
    @SerializedName("biography") private String biography;
    @SerializedName("sex") private String sex;
    @SerializedName("birth_date") private String birthDate;
    @SerializedName("created_at") private String createdAt;
    @SerializedName("verified") private boolean verified;
    /**
     * Comes only from server JSON; login does not store it, so a user built by logged always has
     * false here.
     */
    @SerializedName("followed_by_me") private boolean followedByMe;

    public static User fromJson(String json) {
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Rebuilds the logged-in user from Config; the stored id must be numeric.
     */
    public static User logged(Config config) {
        User user = new User();
        // Integer.valueOf throws NumberFormatException when the stored text is not numeric, and so
        // does the hangs parse below.
        user.id = Integer.valueOf(config.getUserId());
        user.nickname = config.getUserNickname();
        user.name = config.getUserName();
        user.surname = config.getUserSurname();
        user.email = config.getUserEmail();
        user.avatar = config.getUserAvatar();
        user.apiKey = config.getUserApiKey();
        user.hangs = Integer.valueOf(config.getUserHangs());
        // Score round-trips as text: login stores 4.5f as "4.5", and Float.valueOf reads back 4.5.
        user.score = Float.valueOf(config.getUserScore());
        user.followers = config.getUserFollowers();
        user.followed = config.getUserFollowed();
        user.views = config.getUserViews();
        user.biography = config.getUserBiography();
        user.sex = config.getUserSex();
        user.birthDate = config.getUserBirthDate();
        user.createdAt = config.getUserCreatedAt();
        user.verified = config.getUserVerified();
        return user;
    }

    /**
     * Stores this user as the logged-in one. The key is kept when the response carries none, as
     * the profile endpoint may omit it.
     */
    public void login(Config config) {
        // Marks the session as logged before writing the profile; id, hangs and score are
        // converted with String.valueOf so logged can parse them back.
        config.setIsLogged(true);
        config.setUserId(String.valueOf(id));
        config.setUserNickname(nickname);
        config.setUserName(name);
        config.setUserSurname(surname);
        config.setUserEmail(email);
        config.setUserAvatar(avatar);
        if (apiKey != null) config.setUserApiKey(apiKey);
        config.setUserHangs(String.valueOf(hangs));
        config.setUserScore(String.valueOf(score));
        config.setUserFollowers(followers);
        config.setUserFollowed(followed);
        config.setUserViews(views);
        config.setUserBiography(biography);
        config.setUserSex(sex);
        config.setUserBirthDate(birthDate);
        config.setUserCreatedAt(createdAt);
        config.setUserVerified(verified);
    }

    /**
     * True when this is the logged-in user; false when nobody is logged in.
     */
    public boolean isAuth(Config config) {
        // Compares text: id 7 becomes "7" and matches a stored "7".
        return String.valueOf(id).equals(config.getUserId());
    }

    /**
     * The suffix goes before the extension, as in ClothImage; null when there is no avatar.
     */
    public String getAvatarThumbnailUrl(String size) {
        if (avatar == null) return null;
        // Splits at the last dot: "img/face.jpg" with "_s" gives "img/face_s.jpg". The avatar must
        // contain a dot, because with none lastIndexOf returns -1 and substring throws.
        int index = avatar.lastIndexOf(".");
        return avatar.substring(0, index) + size + avatar.substring(index);
    }

    public int getId() {
        return id;
    }

    /**
     * Changes only this object; Config keeps the old id until login is called again.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getHangs() {
        return hangs;
    }

    public float getScore() {
        return score;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowed() {
        return followed;
    }

    public int getViews() {
        return views;
    }

    public String getBiography() {
        return biography;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }
}
