/*
 * Collects the intent action strings and the stored-value keys used for app password handling.
 */
package com.norledex.mdm.constant.SP;

public class PasswordSPConstants {
	// Password Intent Filter Actions
	public static final String ACTION_SEND_PASSWORD_SET = "com.norledex.mdm.app.password_set";
	public static final String ACTION_SEND_PASSWORD_QUERY = "com.norledex.mdm.app.password_query";
	public static final String ACTION_SEND_PASSWORD_TIME = "com.norledex.mdm.app.password_time";

	public static final String ACTION_SEND_PASSWORD_POLICY = "com.norledex.mdm.app.password_policy";

	/**
	 * Each RECEIVE action holds the same string as its SEND counterpart, so an intent sent with
	 * one matches a filter declared with the other; changing only one side breaks that match.
	 */
	public static final String ACTION_RECEIVE_PASSWORD_SET = "com.norledex.mdm.app.password_set";
	public static final String ACTION_RECEIVE_PASSWORD_QUERY = "com.norledex.mdm.app.password_query";
	public static final String ACTION_RECEIVE_PASSWORD_TIME = "com.norledex.mdm.app.password_time";

	public static final String ACTION_RECEIVE_PASSWORD_POLICY = "com.norledex.mdm.app.password_policy";

	public static final String signature_protection = "com.norledex.mdm.Signature_Exchange";

	/**
	 * Unlike the lowercase keys below, this value is camelCase, and Java string comparison is
	 * case-sensitive.
	 */
	public static final String appPasswordTimeOut = "appPasswordTimeOut";

	/**
	 * These seven keys are not final, while the action strings above are.
	 */
	public static String IsAppPasswordEnabled = "isapppasswordenabled";
	public static String AppPasswordPolicy = "apppasswordpolicy";
	public static String AppPasswordRegEx = "apppasswordregex";
	public static String AppQuestionSaved = "appquestionsaved";
	public static String AppQuestionAnswerSaved = "appquestionanswersaved";
	public static String AppPasswordSaved = "apppasswordsaved";
	public static String AppPasswordTime = "apppasswordtime";
}
