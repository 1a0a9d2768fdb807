/*
 * Declares an empty public class with no fields or methods.
 */
package in.ralnedex.ipunch.facebookhelper;

public class OnLogoutListener {
}
