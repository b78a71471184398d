/*
 * Stand-in for the Answers analytics kit. Analytics is a service that is not rebuilt here.
 */
package com.crashlytics.android.answers;

/**
 * Has no members, unlike Answers, whose getInstance() logs events.
 */
public class Answers {
}
