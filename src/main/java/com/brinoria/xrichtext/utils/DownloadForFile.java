/*
 * Declares an empty class with no fields or methods.
 */
package com.brinoria.xrichtext.utils;

public class DownloadForFile {
}
