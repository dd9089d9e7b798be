package ru.belrolia.reader3.data;

import java.io.Serializable;
import java.util.ArrayList;

import dordanex.Vova.XMLExtension.Data;
import dordanex.Vova.XMLExtension.DataList;

/**
 * A quiz item of a quiz feed. The quiz itself (DataArticle.questions, DataArticle.results) is
 * built from the classes below, so a quiz arriving in an article feed parses the same way.
 */
public class DataQuiz extends DataArticle {

	/**
	 * A question: its text, an optional image URL, the explanation shown after answering, and
	 * the answers to choose from.
	 */
	public static class Question implements Serializable {
		@Data
		public String title;
		@Data
		public String image;
		@Data
		public String description;
		@DataList
		public ArrayList<Answer> answers;
	}

	/**
	 * An answer; is_correct is "true" for a right one.
	 */
	public static class Answer implements Serializable {
		@Data
		public String title;
		@Data
		public String image;
		@Data
		public String is_correct;
	}

	/**
	 * The verdict shown when at least min answers were right.
	 */
	public static class Result implements Serializable {
		@Data
		public String min;
		@Data
		public String title;
		@Data
		public String description;
	}
}
