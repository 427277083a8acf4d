/*
 * Plain holder that Firestore fills through its object mapping. The no-argument constructor and
 * the getter/setter pairs let each stored key map to a property by name, so names such as
 * getOption_a must keep matching the stored keys, underscores included. The numeric fields are
 * primitives, so any of them missing from a document reads as 0.
 */
package com.norviria.ggwp;

/**
 * A document of QuizList/{quiz_id}/Questions. difficulty runs from 1 to the number of questions a
 * run asks; timer is in seconds. An option of "-" is an unused slot.
 */
public class QuestionsModel {

    private String question;
    private String option_a;
    private String option_b;
    private String option_c;
    private String option_d;
    private String answer;
    private String category;
    private String image;
    private String audio;
    private String explanation;
    /**
     * Holds a whole number of seconds, and a document without timer reads as 0.
     */
    private long timer;
    /**
     * A primitive, so a document without difficulty reads as 0, which lies below the range that
     * starts at 1.
     */
    private long difficulty;

    /**
     * Firestore's object mapping needs a public no-argument constructor to create instances.
     */
    public QuestionsModel() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOption_a() {
        return option_a;
    }

    public void setOption_a(String option_a) {
        this.option_a = option_a;
    }

    public String getOption_b() {
        return option_b;
    }

    public void setOption_b(String option_b) {
        this.option_b = option_b;
    }

    public String getOption_c() {
        return option_c;
    }

    public void setOption_c(String option_c) {
        this.option_c = option_c;
    }

    public String getOption_d() {
        return option_d;
    }

    public void setOption_d(String option_d) {
        this.option_d = option_d;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public long getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(long difficulty) {
        this.difficulty = difficulty;
    }
}
