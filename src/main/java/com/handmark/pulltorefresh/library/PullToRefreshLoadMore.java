/*
 * Declares an empty public class with no fields or methods.
 */
package com.handmark.pulltorefresh.library;

public class PullToRefreshLoadMore {}
