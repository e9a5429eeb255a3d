/*
 * Declares an empty utility class with no fields or methods.
 */
package com.sollero.dldemo.utils;

public class Util {

}
