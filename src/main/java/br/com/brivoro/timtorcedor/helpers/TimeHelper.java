/*
 * Declares an empty helper class with no fields or methods.
 */
package br.com.brivoro.timtorcedor.helpers;

public class TimeHelper {
}
