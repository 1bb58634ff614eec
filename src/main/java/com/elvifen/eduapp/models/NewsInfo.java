/*
 * Declares an empty public class with no fields or methods.
 */
package com.elvifen.eduapp.models;

public class NewsInfo {

}
