package com.melvivan.base.utils;

/**
 * FileUtils under the name ConfigSelectPresenter uses; all methods are FileUtils'.
 */
public class FileHelper extends FileUtils {
}
