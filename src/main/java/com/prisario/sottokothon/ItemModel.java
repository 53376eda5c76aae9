/*
 * Immutable holder for one entry's five strings, set once through the constructor and read back by
 * ListAdapter for the list rows and for the extras passed to DetailsActivity.
 */
package com.prisario.sottokothon;

public class ItemModel {
    /**
     * No checks are made, so any field may be null.
     */
    private final String QuestionNumber;
    private final String Question;
    private final String Writer;
    private final String Answer;
    private final String PostLink;

    public ItemModel(String questionNumber, String question, String writer, String answer, String postLink) {
        QuestionNumber = questionNumber;
        Question = question;
        Writer = writer;
        Answer = answer;
        PostLink = postLink;
    }

    public String getQuestionNumber() {
        return QuestionNumber;
    }

    public String getQuestion() {
        return Question;
    }

    public String getWriter() {
        return Writer;
    }

    public String getAnswer() {
        return Answer;
    }

    public String getPostLink() {
        return PostLink;
    }
}
