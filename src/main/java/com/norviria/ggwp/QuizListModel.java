/*
 * Firestore mapping target for the quiz configuration, filled through the no-argument constructor
 * and getter/setter pairs, whose names must match the stored keys. Most numeric fields are boxed
 * Long and stay null when the document lacks them. referralReward alone is a primitive long and
 * reads as 0 instead. quiz_id is taken from the document's id rather than its fields.
 */
package com.norviria.ggwp;

import com.google.firebase.firestore.DocumentId;

/**
 * The quiz configuration: the QuizList document with sort_number 1. quiz_id is its document id,
 * under which the Questions collection lies.
 */
public class QuizListModel {

    /**
     * Firestore fills this from the document's id when reading, not from a stored field.
     */
    @DocumentId
    private String quiz_id;
    private String name;
    private String desc;
    private String image;
    /**
     * Boxed, so a document without a question count leaves this null rather than 0.
     */
    private Long questions;
    private String quizType;
    private String aboutUs;
    private String policy;
    private String terms;
    private String link;
    private Long challengeCharge;
    private String license;
    private String currency;
    /**
     * A primitive, so a missing value reads as 0 rather than null, unlike every other numeric
     * field here.
     */
    private long referralReward;
    private Long dailyHeart;
    private String version;

    /**
     * Firestore's object mapping needs a public no-argument constructor to create instances.
     */
    public QuizListModel() {
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getQuestions() {
        return questions;
    }

    public void setQuestions(Long questions) {
        this.questions = questions;
    }

    public String getQuizType() {
        return quizType;
    }

    public void setQuizType(String quizType) {
        this.quizType = quizType;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getChallengeCharge() {
        return challengeCharge;
    }

    public void setChallengeCharge(Long challengeCharge) {
        this.challengeCharge = challengeCharge;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getReferralReward() {
        return referralReward;
    }

    public void setReferralReward(long referralReward) {
        this.referralReward = referralReward;
    }

    public Long getDailyHeart() {
        return dailyHeart;
    }

    public void setDailyHeart(Long dailyHeart) {
        this.dailyHeart = dailyHeart;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
