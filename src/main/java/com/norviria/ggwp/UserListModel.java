/*
 * Maps a user document to a plain bean: Firestore builds it through the no-argument constructor
 * and fills it through the get/set pairs. The @DocumentId field is filled from the document's id
 * on read, not from a stored field. Every counter is a boxed Long and both flags are boxed
 * Booleans, so a field missing from the document stays null rather than 0 or false. A caller that
 * unboxes one must check for null first.
 */
package com.norviria.ggwp;

import com.google.firebase.firestore.DocumentId;

/**
 * A Users document. user_id is its document id, the user's uid.
 */
public class UserListModel {

    @DocumentId
    private String user_id;
    private String name;
    private String city;
    private String image;
    private String mail;
    private String auth;
    private String date;
    /**
     * Firestore keeps whole numbers as 64-bit values, so the ints the tests seed (point 2000,
     * right 3) come back as Long, which these fields match.
     */
    private Long point;
    private Long weeklyPoint;
    private Long monthlyPoint;
    private Long win;
    private Long lost;
    private Long best;
    private Long right;
    private Boolean isChallengeRequestAllowed;
    private Boolean isSoundAllowed;

    /**
     * Firestore's object mapping needs this empty constructor to create the instance before it
     * applies any setter.
     */
    public UserListModel() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getPoint() {
        return point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    public Long getWeeklyPoint() {
        return weeklyPoint;
    }

    public void setWeeklyPoint(Long weeklyPoint) {
        this.weeklyPoint = weeklyPoint;
    }

    public Long getMonthlyPoint() {
        return monthlyPoint;
    }

    public void setMonthlyPoint(Long monthlyPoint) {
        this.monthlyPoint = monthlyPoint;
    }

    public Long getWin() {
        return win;
    }

    public void setWin(Long win) {
        this.win = win;
    }

    public Long getLost() {
        return lost;
    }

    public void setLost(Long lost) {
        this.lost = lost;
    }

    public Long getBest() {
        return best;
    }

    public void setBest(Long best) {
        this.best = best;
    }

    public Long getRight() {
        return right;
    }

    public void setRight(Long right) {
        this.right = right;
    }

    /**
     * The getis/setis names break the usual bean pattern. Firestore takes property names from
     * getter and setter names after stripping get or set, so these bind to the stored field
     * isChallengeRequestAllowed (and isSoundAllowed below), the keys seedUser writes. Renaming
     * them moves the mapping.
     */
    public Boolean getisChallengeRequestAllowed() {
        return isChallengeRequestAllowed;
    }

    public void setisChallengeRequestAllowed(Boolean isChallengeRequestAllowed) {
        this.isChallengeRequestAllowed = isChallengeRequestAllowed;
    }

    public Boolean getisSoundAllowed() {
        return isSoundAllowed;
    }

    public void setisSoundAllowed(Boolean isSoundAllowed) {
        this.isSoundAllowed = isSoundAllowed;
    }
}
