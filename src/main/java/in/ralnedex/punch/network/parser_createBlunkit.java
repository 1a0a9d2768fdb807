/*
 * Declares an empty public class with no fields or methods.
 */
package in.ralnedex.punch.network;

public class parser_createBlunkit {
}
