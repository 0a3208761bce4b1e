/*
 * Stores the signed-in user's profile, session credentials, unread-notification counters,
 * app-launch bookkeeping and discover-screen filters as key/value pairs in the app's default
 * SharedPreferences. Each getter reads one key with a fixed default, and each setter writes one
 * key through an editor committed with apply(). Later reads see the new value at once, while the
 * disk write happens in the background with no result reported. Instances built from any Context
 * of the app reach the same preferences file, so a value set through one instance is seen by all
 * others. clearConfiguration drops session and part of the profile on sign-out and leaves device,
 * launch and filter keys in place.
 */
package com.talvetor.hangapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps no state of its own beyond the Context, so two instances can be used interchangeably and
 * no call order is required.
 */
public class Config {

    /**
     * Only used to look up the app-wide default preferences that every accessor reads and writes.
     */
    private Context mContext;

    public Config(Context context) {
        this.mContext = context;
    }

    /**
     * Looked up on each accessor call rather than stored; the framework hands back the same cached
     * preferences object within a process, so repeated lookups are cheap and share one in-memory
     * map.
     */
    private SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Defaults to true, so notifications count as enabled until setIsNotifiationEnabled(false) is
     * stored.
     */
    public Boolean getIsNotifiationEnabled() {
        SharedPreferences pref = getSettings();
        return pref.getBoolean("IsNotificationEnabled", true);
    }

    /**
     * putBoolean takes a primitive, so a null Boolean is unboxed and throws NullPointerException
     * before anything is written; setIsLogged and setUserPermission behave the same way.
     */
    public void setIsNotifiationEnabled(Boolean isNotification) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("IsNotificationEnabled", isNotification);
        editor.apply();
    }

    /**
     * False until setIsLogged(true) is stored, and set back to false by clearConfiguration.
     */
    public Boolean getIsLogged() {
        SharedPreferences pref = getSettings();
        return pref.getBoolean("IsLogged", false);
    }

    public void setIsLogged(Boolean isLogged) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("IsLogged", isLogged);
        editor.apply();
    }

    /**
     * Defaults to false when nothing has been stored; clearConfiguration leaves this key
     * untouched.
     */
    public Boolean getUserPermission() {
        SharedPreferences pref = getSettings();
        return pref.getBoolean("UserPermission", false);
    }

    public void setUserPermission(Boolean userPermission) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("UserPermission", userPermission);
        editor.apply();
    }

    /**
     * Null either before any id has been stored or after clearConfiguration removed the key.
     */
    public String getUserId() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserID", null);
    }

    /**
     * A null argument removes the key, as SharedPreferences.Editor defines for putString, so the
     * getter then returns its default; every String setter here works the same way.
     */
    public void setUserId(String userId) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserID", userId);
        editor.apply();
    }

    public String getUserNickname() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserNick", null);
    }

    public void setUserNickname(String nick) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserNick", nick);
        editor.apply();
    }

    public String getUserName() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserName", null);
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserName", userName);
        editor.apply();
    }

    public String getUserSurname() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserSurname", null);
    }

    public void setUserSurname(String userSurname) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserSurname", userSurname);
        editor.apply();
    }

    public void setUserAvatar(String userAvatar) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserAvatar", userAvatar);
        editor.apply();
    }

    public String getUserAvatar() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserAvatar", null);
    }

    public String getUserBirthDate() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserBirthdate", null);
    }

    public void setUserBirthDate(String birthdate) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserBirthdate", birthdate);
        editor.apply();
    }

    public String getUserSex() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserSex", null);
    }

    public void setUserSex(String sex) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserSex", sex);
        editor.apply();
    }

    /**
     * The counters below are ints defaulting to 0; after clearConfiguration removes
     * KEY_USER_FOLLOWERS and KEY_USER_FOLLOWED, this getter and getUserFollowed report 0 again.
     */
    public int getUserFollowers() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_FOLLOWERS", 0);
    }

    public void setUserFollowers(int followers) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_FOLLOWERS", followers);
        editor.apply();
    }

    public int getUserFollowed() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_FOLLOWED", 0);
    }

    public void setUserFollowed(int followed) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_FOLLOWED", followed);
        editor.apply();
    }

    public int getUserOnSaleClothes() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_ON_SALE_CLOTHES", 0);
    }

    public void setUserOnSaleClothes(int onSaleClothes) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_ON_SALE_CLOTHES", onSaleClothes);
        editor.apply();
    }

    public int getUserSoldClothes() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_SOLD_CLOTHES", 0);
    }

    public void setUserSoldClothes(int soldClothes) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_SOLD_CLOTHES", soldClothes);
        editor.apply();
    }

    public int getUserUploadClothes() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_UPLOAD_CLOTHES", 0);
    }

    public void setUserUploadClothes(int uploadClothes) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_UPLOAD_CLOTHES", uploadClothes);
        editor.apply();
    }

    /**
     * The score is kept as a String under the key UserRating with "0" as default, so callers get
     * "0" rather than null both before it is stored and after clearConfiguration removes it; any
     * parsing to a number happens in the caller.
     */
    public String getUserScore() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserRating", "0");
    }

    public void setUserScore(String userScore) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserRating", userScore);
        editor.apply();
    }

    public int getUserViews() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_VIEWS", 0);
    }

    public void setUserViews(int views) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_VIEWS", views);
        editor.apply();
    }

    public String getUserBiography() {
        SharedPreferences pref = getSettings();
        return pref.getString("bio", null);
    }

    public void setUserBiography(String biography) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("bio", biography);
        editor.apply();
    }

    public String getUserEmail() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserMail", null);
    }

    public void setUserEmail(String email) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserMail", email);
        editor.apply();
    }

    /**
     * Like the score, hangs are a String defaulting to "0", whereas the locked-hangs count below
     * is stored as an int.
     */
    public String getUserHangs() {
        SharedPreferences pref = getSettings();
        return pref.getString("Hangs", "0");
    }

    public void setUserHangs(String hangs) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("Hangs", hangs);
        editor.apply();
    }

    public int getUserLockedHangs() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_USER_LOCKED_HANGS", 0);
    }

    public void setUserLockedHangs(int lockedHangs) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_USER_LOCKED_HANGS", lockedHangs);
        editor.apply();
    }

    public void setUserPostalCode(String postalCode) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("codigo_postal", postalCode);
        editor.apply();
    }

    /**
     * An unset postal code yields "." instead of null, so a null check alone never detects a
     * missing code here.
     */
    public String getUserPostalCode() {
        SharedPreferences pref = getSettings();
        return pref.getString("codigo_postal", ".");
    }

    /**
     * Coordinates are strings defaulting to null and are written by separate calls, each with its
     * own apply(), so a read between the two can see one new value and one old.
     */
    public String getUserLatitude() {
        SharedPreferences pref = getSettings();
        return pref.getString("latitude", null);
    }

    public void setUserLatitude(String latitude) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("latitude", latitude);
        editor.apply();
    }

    public String getUserLongitude() {
        SharedPreferences pref = getSettings();
        return pref.getString("longitude", null);
    }

    public void setUserLongitude(String longitude) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("longitude", longitude);
        editor.apply();
    }

    /**
     * The API key and the device token are independent: clearConfiguration removes ApiKey but
     * leaves Token in place.
     */
    public String getUserApiKey() {
        SharedPreferences pref = getSettings();
        return pref.getString("ApiKey", null);
    }

    public void setUserApiKey(String apiKey) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("ApiKey", apiKey);
        editor.apply();
    }

    public String getDeviceToken() {
        SharedPreferences pref = getSettings();
        return pref.getString("Token", null);
    }

    public void setDeviceToken(String token) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("Token", token);
        editor.apply();
    }

    public String getUserCreatedAt() {
        SharedPreferences pref = getSettings();
        return pref.getString("KEY_USER_CREATED_AT", null);
    }

    public void setUserCreatedAt(String createdAt) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("KEY_USER_CREATED_AT", createdAt);
        editor.apply();
    }

    public boolean getUserVerified() {
        SharedPreferences pref = getSettings();
        return pref.getBoolean("KEY_USER_IS_VERIFIED", false);
    }

    public void setUserVerified(boolean verified) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("KEY_USER_IS_VERIFIED", verified);
        editor.apply();
    }

    /**
     * Telephone and city are still read and written as plain strings defaulting to null, and
     * clearConfiguration does not remove them.
     */
    @Deprecated
    public String getUserTelephone() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserTelephone", null);
    }

    @Deprecated
    public void setUserTelephone(String telephone) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserTelephone", telephone);
        editor.apply();
    }

    @Deprecated
    public String getUserCity() {
        SharedPreferences pref = getSettings();
        return pref.getString("UserCity", null);
    }

    @Deprecated
    public void setUserCity(String userCity) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UserCity", userCity);
        editor.apply();
    }

    /**
     * Unread counters default to 0 and, within this class, change only through the add and reset
     * methods below.
     */
    public int getAlertsNotificationNumber() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_NUMBER_ALERTS_NOTIF", 0);
    }

    public int getChatsNotificationNumber() {
        SharedPreferences pref = getSettings();
        return pref.getInt("KEY_NUMBER_CHATS_NOTIF", 0);
    }

    /**
     * Builds the new count from the stored one: with nothing stored the first call writes 1 and
     * the next writes 2. apply() updates memory before returning, so the second call already reads
     * 1.
     */
    public void addAlertNotification() {
        int numberNot = getAlertsNotificationNumber();
        numberNot++;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_NUMBER_ALERTS_NOTIF", numberNot);
        editor.apply();
    }

    public void addChatNotification() {
        int numberNot = getChatsNotificationNumber();
        numberNot++;
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_NUMBER_CHATS_NOTIF", numberNot);
        editor.apply();
    }

    /**
     * Writes 0, the same value an absent key yields, so after a reset the getter cannot tell it
     * apart from a fresh install.
     */
    public void resetAlertsNotificationNumber() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_NUMBER_ALERTS_NOTIF", 0);
        editor.apply();
    }

    public void resetChatsNotificationNumber() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("KEY_NUMBER_CHATS_NOTIF", 0);
        editor.apply();
    }

    public void setAppVersion(int appVersion) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("AppVersion", appVersion);
        editor.apply();
    }

    /**
     * Returns -1 both when unset and after clearConfiguration writes -1, so any stored version
     * code compares as different from that state.
     */
    public int getAppVersion() {
        SharedPreferences pref = getSettings();
        return pref.getInt("AppVersion", -1);
    }

    public void setLastAppOpenedTime(long lastAppOpenedTime) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putLong("KEY_LAST_APP_OPENED_TIME", lastAppOpenedTime);
        editor.apply();
    }

    /**
     * Both launch-time getters return -1 when nothing has been recorded, and clearConfiguration
     * touches neither, so they survive sign-out.
     */
    public long getLastAppOpenedTime() {
        SharedPreferences pref = getSettings();
        return pref.getLong("KEY_LAST_APP_OPENED_TIME", -1);
    }

    public void setFirstAppOpenedTime(long firstAppOpenedTime) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putLong("KEY_FIRST_APP_OPENED_TIME", firstAppOpenedTime);
        editor.apply();
    }

    public long getFirstAppOpenedTime() {
        SharedPreferences pref = getSettings();
        return pref.getLong("KEY_FIRST_APP_OPENED_TIME", -1);
    }

    /**
     * Stays false until set and is kept by clearConfiguration, so the intro flag persists across
     * sign-out.
     */
    public boolean getAppIntroDisplayed() {
        SharedPreferences pref = getSettings();
        return pref.getBoolean("KEY_APP_INTRO_DISPLAYED", false);
    }

    public void setAppIntroDisplayed(boolean appIntroDisplayed) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("KEY_APP_INTRO_DISPLAYED", appIntroDisplayed);
        editor.apply();
    }

    public void setDiscoverFilterGender(String gender) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("KEY_DISCOVER_FILTER_GENDER", gender);
        editor.apply();
    }

    /**
     * No stored gender filter means null, while the order filter below falls back to "closest";
     * clearConfiguration keeps both.
     */
    public String getDiscoverFilterGender() {
        SharedPreferences pref = getSettings();
        return pref.getString("KEY_DISCOVER_FILTER_GENDER", null);
    }

    public void setDiscoverFilterOrder(String order) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("KEY_DISCOVER_FILTER_ORDER", order);
        editor.apply();
    }

    public String getDiscoverFilterOrder() {
        SharedPreferences pref = getSettings();
        return pref.getString("KEY_DISCOVER_FILTER_ORDER", "closest");
    }

    public void setNeedReloadDiscover(boolean needReloadDiscover) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("KEY_NEED_RELOAD_DISCOVER", needReloadDiscover);
        editor.apply();
    }

    /**
     * False until set, and nothing in this class sets it back to false except an explicit
     * setNeedReloadDiscover(false).
     */
    public boolean getNeedReloadDiscover() {
        SharedPreferences pref = getSettings();
        return pref.getBoolean("KEY_NEED_RELOAD_DISCOVER", false);
    }

    /**
     * All edits go into one editor and reach memory together on apply(), so a reader never sees
     * only part of the reset. Email, biography, birth date, sex, postal code, coordinates, the
     * clothes, views and hangs counters, verification state, device token, notification counters
     * and all launch and filter keys keep their values.
     */
    public void clearConfiguration() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("IsLogged", false);
        // A null putString removes each key, so the matching getters fall back to their defaults:
        // null for id, names, avatar, key and creation time, and "0" for the score.
        editor.putString("UserID", null);
        editor.putString("UserName", null);
        editor.putString("UserNick", null);
        editor.putString("UserSurname", null);
        editor.putString("UserAvatar", null);
        editor.putString("UserRating", null);
        editor.putString("ApiKey", null);
        // These two keys are read with getInt; putting a null String removes them, so
        // getUserFollowers and getUserFollowed return their 0 default afterwards.
        editor.putString("KEY_USER_FOLLOWERS", null);
        editor.putString("KEY_USER_FOLLOWED", null);
        // -1 matches getAppVersion's default for an absent key, so a version check after sign-out
        // sees the same value as when no version was ever stored.
        editor.putInt("AppVersion", -1);
        editor.putString("KEY_USER_CREATED_AT", null);
        editor.apply();
    }
}
